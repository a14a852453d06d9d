package com.valsato.icompusservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.valsato.cotf.canteen.util.PackageUtils;

/**
 * On the monitor action, brings this app's launch activity to the front.
 */
public class LauncherBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(MonitorConstants.MONITOR_SERVICE_ACTION.equals(intent.getAction())){
            Log.w("Service"," LauncherBroadcast ==>  onReceive ");
            String packageName = PackageUtils.getAppPackageName(context);
            // No launch when PackageUtils reports this same package name.
            if(TextUtils.equals(context.getPackageName(),packageName)){
                return;
            }
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(launchIntent);
        }
    }
}
