package com.valsato.cotf.canteen.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具：getInstance(context) 用默认文件，getInstance(name, context) 用指定文件
 */
public class SPUtils {

    private static final String DEFAULT_NAME = "SP_DEFAULT";

    private final SharedPreferences sp;

    private SPUtils(String name, Context context) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return getInstance(DEFAULT_NAME, context);
    }

    public static SPUtils getInstance(String name, Context context) {
        return new SPUtils(name, context);
    }

    /**
     * 不存在时返回 ""
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }
}
