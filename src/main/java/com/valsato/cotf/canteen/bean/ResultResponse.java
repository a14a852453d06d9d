/*
 * Untyped response envelope. Its toString labels the output "HelpResponse".
 */
package com.valsato.cotf.canteen.bean;

public class ResultResponse {
    public int code;
    public String message;
    public Object result;

    @Override
    public String toString() {
        return "HelpResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", result=" + result +
                '}';
    }
}
