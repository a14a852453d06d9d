package com.valsato.cotf.canteen.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 设备唯一标识：第一次生成一个 UUID 并存入 SharedPreferences，之后一直返回同一个值
 */
public class DeviceUuid {

    private static final String SP_NAME = "SP_DEVICE_UUID";
    private static final String KEY_DEVICE_ID = "SP_DEVICE_ID_KEY";

    public static synchronized String getDeviceId(Context context) {
        SPUtils spUtils = SPUtils.getInstance(SP_NAME, context);
        String deviceId = spUtils.getString(KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUIDUtil.getUUID();
            spUtils.put(KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }
}
