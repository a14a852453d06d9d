/*
 * Retrofit endpoint definitions for syncing a canteen device with its server. They upload swipe
 * records, shop flows and device info, download accounts, cards, meal configuration and device
 * parameters, and check the app version. Each call returns an RxJava Observable, and Retrofit
 * sends the request only when it is subscribed. Relative paths resolve against the base URL of the
 * Retrofit instance that creates this interface.
 */
package com.valsato.cotf.canteen.api;

import com.valsato.cotf.canteen.bean.DataResponseDeviceInfo;
import com.valsato.cotf.canteen.bean.DeviceInfoBean;
import com.valsato.cotf.canteen.bean.VersionBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface CanteenApi {

    // 表单形式

    /**
     * 上传本地打卡记录
     *
     * @param record String类型record对象
     */
    @FormUrlEncoded
    @POST("sync/upload/device/fundflow")
    Observable<ResponseBody> postRecordInfo(@FieldMap Map<String, String> record);

    /**
     * Form-encoded like postRecordInfo, with each map entry sent as one form field.
     */
    @FormUrlEncoded
    @POST("sync/upload/fundflow")
    Observable<ResponseBody> postShopAccount(@FieldMap Map<String, String> record);

    @FormUrlEncoded
    @POST("sync/download/account")
    Observable<ResponseBody> loadTeachers(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sync/download/card")
    Observable<ResponseBody> loadCards(@FieldMap Map<String, String> params);

    @GET("sync/download/config")
    Observable<ResponseBody> loadShopRuleInfo(@QueryMap Map<String, String> headers);

    @GET
    Observable<VersionBean> checkVersion(@Url String url);


    /**
     * The bean is serialized as the request body by the converter configured on the Retrofit
     * instance.
     */
    @POST("sync/upload/device")
    Observable<ResponseBody> postDeviceInfo(@Body DeviceInfoBean deviceInfoBean);

    @GET("sync/download/device")
    Observable<DataResponseDeviceInfo> loadServerParam(@QueryMap Map<String, String> headers);


}
