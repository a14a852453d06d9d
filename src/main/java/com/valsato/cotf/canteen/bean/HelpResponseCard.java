/*
 * Card download response. Its result holds the card list and the server's system time.
 */
package com.valsato.cotf.canteen.bean;

public class HelpResponseCard {
    public int code;
    public String message;
    public ResultCard result;

    @Override
    public String toString() {
        return "HelpResponseCard{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", result=" + result +
                '}';
    }
}
