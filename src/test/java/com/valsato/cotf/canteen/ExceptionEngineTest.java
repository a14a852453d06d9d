package com.valsato.cotf.canteen;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.valsato.cotf.canteen.exception.ApiException;
import com.valsato.cotf.canteen.exception.ExceptionEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ExceptionEngineTest {

    @Test
    public void mapsEachFailureKindToItsCodeAndMessage() {
        check(new HttpException(Response.error(404, ResponseBody.create(null, ""))), 404, "HTTP错误 404");
        check(new SocketTimeoutException(), ExceptionEngine.TIMEOUT_ERROR, "连接超时");
        check(new ConnectException(), ExceptionEngine.NETWORK_ERROR, "网络连接失败");
        check(new UnknownHostException(), ExceptionEngine.NETWORK_ERROR, "网络连接失败");
        check(new JsonSyntaxException("bad"), ExceptionEngine.PARSE_ERROR, "数据解析错误");
        check(new MalformedJsonException("bad"), ExceptionEngine.PARSE_ERROR, "数据解析错误");
        check(new IllegalStateException(), ExceptionEngine.UNKNOWN, "未知错误");

        ConnectException cause = new ConnectException();
        ApiException withExtra = ExceptionEngine.handleException(cause, "上传");
        assertEquals("上传 网络连接失败", withExtra.getMessage());
        assertSame(cause, withExtra.getCause());
    }

    private static void check(Throwable failure, int code, String message) {
        ApiException mapped = ExceptionEngine.handleException(failure, "");
        assertEquals(failure.toString(), code, mapped.getCode());
        assertEquals(message, mapped.getMessage());
    }
}
