/*
 * Builds the request maps for incremental teacher and card downloads. Each carries schoolId and
 * sign from the headers plus the device id. Each also carries a preSyncTime read from the
 * SP_TABLE_INFO preferences under its own key, so teachers and cards sync on separate clocks.
 * Nothing here writes those keys.
 */
package com.valsato.cotf.canteen.reponsitory;

import android.support.annotation.NonNull;

import com.valsato.cotf.canteen.BaseApplication;
import com.valsato.cotf.canteen.api.CanteenApi;
import com.valsato.cotf.canteen.base.BaseParam;
import com.valsato.cotf.canteen.util.DeviceUuid;
import com.valsato.cotf.canteen.util.SPUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class TeacherRepository {


    public Observable<ResponseBody> loadTeachers(@NonNull CanteenApi canteenApi,
                                                 @NonNull BaseParam baseParam) {
        Map<String, String> map = new HashMap<>();
        map.put("schoolId", (String) baseParam.getHeaders().get("schoolId"));
        map.put("sign", (String) baseParam.getHeaders().get("sign"));
        map.put("deviceId", DeviceUuid.getDeviceId(BaseApplication.getInstance()));
        long syncTime = SPUtils.getInstance("SP_TABLE_INFO",
                BaseApplication.getInstance()).getLong("SP_TEACHER_SYNC_TIME_KEY", 0L);
        // A stored 0, which is also the default when the key is absent, means no earlier sync, so
        // preSyncTime is left out and the request is unfiltered. A stored 12345 is sent as the
        // string "12345".
        if (syncTime != 0) {
            map.put("preSyncTime", "" + syncTime);
        }

        return canteenApi.loadTeachers(map);
    }

    public Observable<ResponseBody> loadCards(@NonNull CanteenApi canteenApi,
                                              @NonNull BaseParam baseParam) {
        Map<String, String> map = new HashMap<>();
        map.put("schoolId", (String) baseParam.getHeaders().get("schoolId"));
        map.put("sign", (String) baseParam.getHeaders().get("sign"));
        map.put("deviceId", DeviceUuid.getDeviceId(BaseApplication.getInstance()));

        long syncTime = SPUtils.getInstance("SP_TABLE_INFO",
                BaseApplication.getInstance()).getLong("SP_CARD_SYNC_TIME_KEY", 0L);
        // The same rule applies with the card key; the teacher sync time never affects this
        // request.
        if (syncTime != 0) {
            map.put("preSyncTime", "" + syncTime);
        }
        return canteenApi.loadCards(map);

    }
}
