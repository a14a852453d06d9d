/*
 * Activity base that uploads local records. postLocalRecordToServer stamps each record with this
 * device's id and name and the school id, posts them as JSON through CanteenApi, and maps the raw
 * reply into a ResultResponse stream. Subclasses subscribe to that stream. onDestroy disposes each
 * still-active subscription held in the disposables list before the activity is torn down.
 */
package com.valsato.cotf.canteen;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.valsato.cotf.canteen.api.CanteenApi;
import com.valsato.cotf.canteen.base.Constants;
import com.valsato.cotf.canteen.bean.DeviceServerInfoBean;
import com.valsato.cotf.canteen.bean.RecordAccount;
import com.valsato.cotf.canteen.bean.ResultResponse;
import com.valsato.cotf.canteen.util.DeviceUuid;
import com.valsato.cotf.canteen.util.HostUtil;
import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.cotf.canteen.util.RetrofitUtils;
import com.valsato.cotf.canteen.util.SPUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * ClassName:BaseRecordActivity
 * Description:  基类Activity，用于上传本地记录
 */
public class BaseRecordActivity extends  RedisActivity {

    private static final String TAG = "BaseRecordActivity";

    /**
     * Subscriptions to dispose on destroy; entries may be null, and onDestroy skips those.
     */
    private List<Disposable> disposables = new ArrayList<>();

    @Override
    protected void onDestroy() {
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        super.onDestroy();
    }



    protected Observable<ResultResponse> postLocalRecordToServer(List<RecordAccount> recordList) {
        Gson gson = new Gson();

        //设备的名称 和学校的 编号
        String deviceServerInfoText = SPUtils.getInstance(getApplication()).getString("SP_DEVICE_SERVER_INFO_KEY");

        // Stays empty when no server info was saved or the stored JSON parses to null, so records
        // are still sent with a blank device name.
        String deviceName = "";
        if (!TextUtils.isEmpty(deviceServerInfoText)) {
            DeviceServerInfoBean deviceServerInfoBean = gson.fromJson(deviceServerInfoText, DeviceServerInfoBean.class);
            if (null != deviceServerInfoBean) {
                deviceName = deviceServerInfoBean.getDeviceName();
            }
        }
        String schoolId = HostUtil.schoolId();
        String deviceId = DeviceUuid.getDeviceId(getApplicationContext());

        if (null != recordList) {
            // Sets the fields on the caller's own objects, so the list passed in is changed as
            // well as serialized.
            for (RecordAccount recordAccount : recordList) {
                recordAccount.deivceId = deviceId;
                recordAccount.schoolId = schoolId;
                recordAccount.deviceName = deviceName;
            }
        }

        // A new Retrofit instance and API proxy are built on every call.
        Retrofit retrofitInterceptor = RetrofitUtils.getInterceptorRetrofit(Constants.Server_Param.ROOT_URL, 0L, 0L, 0L, false, "");
        CanteenApi canteenApi = retrofitInterceptor.create(CanteenApi.class);
        Map<String, String> map = new HashMap<>();
        map.put("schoolId", schoolId);
        map.put("deviceId", deviceId);
        // Gson serializes a null list as the text null, so the request is still made with that
        // value.
        map.put("paramsStr", gson.toJson(recordList));
        LogUtils.d(TAG, " postLocalRecordToServer ==> map = " + map);

        // The request runs only when the returned Observable is subscribed. A blank body yields an
        // empty ResultResponse instead of an error, while a network failure reaches the subscriber
        // through onError.
        return canteenApi.postRecordInfo(map).flatMap(responseBody -> {
            String res = new String(responseBody.bytes());
            LogUtils.d(TAG, " postLocalRecordToServer ==> result " + res);
            if (!TextUtils.isEmpty(res)) {
                ResultResponse resultResponse = gson.fromJson(res, ResultResponse.class);
                return Observable.just(resultResponse);
            }
            return Observable.just(new ResultResponse());
        });

    }

    interface OnPostRecordCallBack {
        void onResultCallBack(ResultResponse status, String errorMsg);
    }

}
