package com.valsato.cotf.canteen.util;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 构建工具：Gson 解析 + RxJava2 适配。超时单位为秒，为 0 时使用 OkHttp 默认值。
 */
public class RetrofitUtils {

    private static final String TAG = "RetrofitUtils";

    /**
     * 所有客户端共用同一个连接池和线程池
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    public static Retrofit getDefaultRetrofit(String baseUrl, long connect, long read, long write) {
        return build(baseUrl, clientBuilder(connect, read, write));
    }

    /**
     * 带日志拦截器的 Retrofit
     *
     * @param logBody 是否同时打印响应内容
     * @param tag     日志 TAG，为空时用默认 TAG
     */
    public static Retrofit getInterceptorRetrofit(String baseUrl, long connect, long read, long write,
                                                  boolean logBody, String tag) {
        String logTag = TextUtils.isEmpty(tag) ? TAG : tag;
        OkHttpClient.Builder builder = clientBuilder(connect, read, write)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    LogUtils.d(logTag, " request ==> " + request.method() + " " + request.url());
                    Response response = chain.proceed(request);
                    LogUtils.d(logTag, " response ==> " + response.code() + " " + request.url());
                    if (logBody) {
                        LogUtils.d(logTag, " response body ==> " + response.peekBody(Long.MAX_VALUE).string());
                    }
                    return response;
                });
        return build(baseUrl, builder);
    }

    private static OkHttpClient.Builder clientBuilder(long connect, long read, long write) {
        OkHttpClient.Builder builder = BASE_CLIENT.newBuilder();
        if (connect > 0) {
            builder.connectTimeout(connect, TimeUnit.SECONDS);
        }
        if (read > 0) {
            builder.readTimeout(read, TimeUnit.SECONDS);
        }
        if (write > 0) {
            builder.writeTimeout(write, TimeUnit.SECONDS);
        }
        return builder;
    }

    private static Retrofit build(String baseUrl, OkHttpClient.Builder builder) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
