package com.valsato.cotf.canteen.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 包名工具
 */
public class PackageUtils {

    private static final String TAG = "PackageUtils";

    /**
     * 获取前台(栈顶任务)应用的包名，取不到时返回 ""
     */
    public static String getAppPackageName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            ComponentName top = tasks.get(0).topActivity;
            if (top != null) {
                LogUtils.d(TAG, " getAppPackageName ==> " + top.getPackageName());
                return top.getPackageName();
            }
        }
        return "";
    }
}
