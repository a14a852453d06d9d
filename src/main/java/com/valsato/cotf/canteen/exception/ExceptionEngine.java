package com.valsato.cotf.canteen.exception;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 把请求失败的异常转换成 ApiException。HTTP 错误的错误码就是 HTTP 状态码。
 */
public class ExceptionEngine {

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int TIMEOUT_ERROR = 1003;

    /**
     * @param extra 放在错误信息前面的说明，可为空
     */
    public static ApiException handleException(Throwable e, String extra) {
        int code;
        String message;
        if (e instanceof HttpException) {
            code = ((HttpException) e).code();
            message = "HTTP错误 " + code;
        } else if (e instanceof SocketTimeoutException) {
            code = TIMEOUT_ERROR;
            message = "连接超时";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            code = NETWORK_ERROR;
            message = "网络连接失败";
        } else if (e instanceof JsonParseException || e instanceof MalformedJsonException) {
            code = PARSE_ERROR;
            message = "数据解析错误";
        } else {
            code = UNKNOWN;
            message = "未知错误";
        }
        if (!TextUtils.isEmpty(extra)) {
            message = extra + " " + message;
        }
        return new ApiException(code, message, e);
    }
}
