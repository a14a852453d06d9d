package com.valsato.cotf.canteen.exception;

/**
 * 请求失败的异常：错误码 + 错误信息
 */
public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiException{" +
                "code=" + code +
                ", message='" + getMessage() + '\'' +
                '}';
    }
}
