/*
 * Response holder for account uploads. It combines the server's code, message and untyped result
 * with client-side fields: an ApiException and the ShopAccount list involved. That lets a caller
 * report a failure together with the affected accounts.
 */
package com.valsato.cotf.canteen.bean;

import com.valsato.cotf.canteen.exception.ApiException;

import java.util.List;

public class HelpResponseAccount {
    public int code;
    public String message;
    public Object result;

    public ApiException exception;
    public List<ShopAccount> shopAccounts;

    @Override
    public String toString() {
        return "HelpResponseAccount{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", result='" + result + '\'' +
                ", exception=" + exception +
                ", shopAccounts=" + shopAccounts +
                '}';
    }

    /**
     * Error_code is 10001, a code that callers can store in the code field.
     */
    public static class ERROR_CODE {
        public static final int Error_code = 10001;
    }
}
