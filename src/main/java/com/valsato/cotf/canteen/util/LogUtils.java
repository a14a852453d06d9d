package com.valsato.cotf.canteen.util;

import android.util.Log;

/**
 * 日志工具：init(false) 后不再输出任何日志。
 * The message is built by the caller before it gets here, so nothing at the call site is skipped.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    private static boolean isLog = true;

    public static void init(boolean open) {
        isLog = open;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isLog) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLog) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLog) {
            Log.w(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLog) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isLog) {
            Log.i(tag, msg, tr);
        }
    }
}
