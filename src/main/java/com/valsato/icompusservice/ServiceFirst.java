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
 * One of two services that check each other every second and restart the partner when it is not
 * running.
 */
public class ServiceFirst extends Service {
    public static final String TAG = "ServiceFirst";
    /**
     * Same value as MonitorConstants.MONITOR_SERVICE_ACTION; LauncherBroadcast reacts only when
     * they match.
     */
    private static final String action = "valsato.compus.launcher.action";
    private ScheduledExecutorService      executorService;
    /**
     * True only between onCreate and the first onStartCommand, so the broadcast goes out once per
     * service creation, not on every start call.
     */
    private boolean create;
    @Override
    public void onCreate() {
        super.onCreate();
        create = true;
        LogUtils.w("Service", " ServiceFirst ==>  onCreate ");
        startMonitor();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.w("Service", " ServiceFirst ==>  onStartCommand ");
        if(create){
            if(intent!=null&&intent.getBooleanExtra("send",true)){
                sendBroadcast(new Intent(action));
            }else{
                sendBroadcast(new Intent(action));
            }
            create = false;
        }
        // Uses the superclass start mode, while ServiceSecond returns START_STICKY explicitly.
        return super.onStartCommand(intent, flags, startId);
    }
    private void startMonitor() {
        // One thread, so checks never run concurrently.
        executorService = Executors.newScheduledThreadPool(1);
        // First run immediately, then every 1000 ms; a slow check delays the next run rather than
        // overlapping it.
        executorService.scheduleAtFixedRate(
                new Runnable() {
                    public void run() {
                        LogUtils.w("Service", " ServiceFirst ==>  startMonitor ");
                        // Must equal ServiceSecond's fully qualified class name, or the partner
                        // gets restarted every second.
                        if(isServiceWorked(ServiceFirst.this,"com.valsato.icompusservice.ServiceSecond")){
                        }else{
                            Intent i = new Intent(ServiceFirst.this, ServiceSecond.class);
                            startService(i);
                        }
                    }
                }, 0, 1000, TimeUnit.MILLISECONDS);
    }
    /**
     * Compares the class name of each running service with className; false when nothing matches.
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
        LogUtils.w("Service", " ServiceFirst ==>  onDestroy ");
        super.onDestroy();
    }
}
