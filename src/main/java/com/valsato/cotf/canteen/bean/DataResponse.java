/*
 * Generic response envelope with a numeric code, a message, and a result whose type is fixed by
 * subclasses such as DataResponseDeviceInfo.
 */
package com.valsato.cotf.canteen.bean;

public class DataResponse <T> {

    public int code;
    public String message;
    public T result;

    @Override
    public String toString() {
        return "DataResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", result=" + result +
                '}';
    }
}
