/*
 * Mutable holder for one request's URL, header map, optional request body, host, timestamp and
 * timing values. The constructor sets only the URL and headers; everything else is filled in later
 * through setters and read back through getters.
 */
package com.valsato.cotf.canteen.base;

import android.support.annotation.NonNull;

import java.util.Map;

import okhttp3.RequestBody;

public class BaseParam {

    /**
     * The header map is kept by reference, so later changes the caller makes to that map show up
     * in getHeaders(). The raw Map type leaves key and value types unchecked.
     */
    public BaseParam(String url, Map header) {
        headers = header;
        this.url = url;
    }

    /**
     * Defaults to 60000 until setInterval_time replaces it.
     */
    private long interval_time = 60000;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    private String host;
    private int delayTime;

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * The annotation is not enforced here, so getUrl is non-null only if the constructor was given
     * a non-null URL.
     */
    @NonNull
    public String getUrl() {
        return url;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    @NonNull
    private String url;
    private long timeStamp;
    private RequestBody requestBody;
    private Map headers;

    @NonNull
    public Map getHeaders() {
        return headers;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public long getInterval_time() {
        return interval_time;
    }

    public void setInterval_time(long interval_time) {
        this.interval_time = interval_time;
    }
}
