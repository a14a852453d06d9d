package com.valsato.icompusservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valsato.cotf.canteen.util.LogUtils;

/**
 * Process-wide singleton; init replaces the default uncaught-exception handler, and only the most
 * recent context and activity class are used for the restart.
 */
public class CrashHandler  implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    private static CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private Class targetAcitityClass;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context,Class clazz) {
        this.mContext = context;
        this.targetAcitityClass = clazz;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtils.w(TAG," uncaughtException   ");
        // Schedule a restart of the target activity, then kill the process.
        new Thread(){
            @Override
            public void run() {
                Intent intent = new Intent(mContext , targetAcitityClass);
                // Request code 0 with the same intent means repeated crashes reuse one
                // PendingIntent.
                PendingIntent restartIntent = PendingIntent.getActivity(
                        mContext, 0, intent,
                        Intent.FLAG_ACTIVITY_NEW_TASK );
                AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                // RTC wall-clock alarm 500 ms ahead, e.g. now=1,000,000 ms fires at 1,000,500; RTC
                // does not wake a sleeping device.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent);
                LogUtils.w(TAG," uncaughtException   time ==》 "+(System.currentTimeMillis() + 500)/1000);
                // The kill comes after the alarm is set so the PendingIntent relaunches the
                // activity in a fresh process.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
    }


}
