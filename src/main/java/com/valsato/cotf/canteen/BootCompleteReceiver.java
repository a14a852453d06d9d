/*
 * Broadcast receiver that, after boot completes, shows a toast and starts this app's launch
 * activity when PackageUtils reports a package name other than this app's own.
 */
package com.valsato.cotf.canteen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valsato.cotf.canteen.util.PackageUtils;

public class BootCompleteReceiver extends BroadcastReceiver {
  private static final String TAG = "RebootBroadcastReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    //收到开机完成广播的时候,才启动
    if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
      try {
        // 开机闪现一个toast显示开机启动消息
        Toast.makeText(context, " Boot Complete", Toast.LENGTH_LONG).show();

        // If the names match, nothing is launched; a null launch intent or any other exception is
        // caught and only logged.
        if (!TextUtils.equals(PackageUtils.getAppPackageName(context), context.getPackageName())) {
          Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
          context.startActivity(mIntent);
        }
      } catch (Exception e) {
        Log.e(TAG, "onReceiver:自启动失败！");
      }
    } else {
      Log.e(TAG, "onReceiver:自启动失败！");
    }
  }
}
