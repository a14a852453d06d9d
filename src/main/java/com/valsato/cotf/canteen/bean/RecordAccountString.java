/*
 * All-string view of a record. Every amount and type is already formatted as text.
 */
package com.valsato.cotf.canteen.bean;

public class RecordAccountString {
    public String id;

    public String accountNumb;

    public String cardNum;

    public String userName;

    public String department;
    public String roleType;

    public String shopBefore;
    public String shopAfter;
    public String shopRule;

    public String shopRuleName;

    public String time;

    /**
     * time comes before shopRuleName in the parameter list, while the fields declare them in the
     * opposite order. Because all parameters are Strings, the compiler cannot catch swapped
     * arguments.
     */
    public RecordAccountString(String id, String accountNumb, String cardNum, String userName, String department, String roleType, String shopBefore, String shopAfter, String shopRule, String time, String shopRuleName) {
        this.id = id;
        this.accountNumb = accountNumb;
        this.cardNum = cardNum;
        this.userName = userName;
        this.department = department;
        this.roleType = roleType;
        this.shopBefore = shopBefore;
        this.shopAfter = shopAfter;
        this.shopRule = shopRule;
        this.time = time;
        this.shopRuleName = shopRuleName;
    }
}
