package com.valsato.icompusservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valsato.cotf.canteen.util.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Mirror of ServiceFirst: restarts ServiceFirst whenever it is not among the running services.
 */
public class ServiceSecond extends Service {
    public static final String TAG = "ServiceSecond";
    private ScheduledExecutorService      executorService;
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.w("Service", " ServiceSecond ==>  onCreate ");
        startMonitor();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.w("Service", " ServiceSecond ==>  onStartCommand ");
        // START_STICKY asks the system to recreate this service after killing it, calling
        // onStartCommand with a null intent.
        return Service.START_STICKY;
    }
    private void startMonitor() {
        // One thread, so checks never run concurrently; first run immediately, then every 1000 ms.
        executorService = Executors.newScheduledThreadPool(1);
        executorService.scheduleAtFixedRate(
                new Runnable() {
                    public void run() {
                        LogUtils.w("Service", " ServiceSecond ==>  startMonitor ");
                        // Must equal ServiceFirst's fully qualified class name, or the partner
                        // gets restarted every second.
                        if(isServiceWorked(ServiceSecond.this,"com.valsato.icompusservice.ServiceFirst")){
                        }else{
                            Intent i = new Intent(ServiceSecond.this, ServiceFirst.class);
                            startService(i);
                        }
                    }
                }, 0, 1000, TimeUnit.MILLISECONDS);
    }
    /**
     * Same lookup as ServiceFirst: exact class-name match against every running service.
     */
    public boolean isServiceWorked(Context context,String className) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(className)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onDestroy() {
        LogUtils.w("Service", " ServiceSecond ==>  onDestroy ");
        super.onDestroy();
    }
}
