package com.valsato.cotf.canteen.bean;

/**
 * Server envelope whose data holds the account list and the server's systemTime.
 */
public class HelpResponse {
    public int code;
    public String message;
    public Result data;

    @Override
    public String toString() {
        return "HelpResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
