/*
 * Serializable carrier for the state of one card swipe. It holds the matched teacher and card, the
 * shop account list, the current account, the swipe outcome, the meal rule that applies, and the
 * swipe count. Because it implements Serializable, every object it holds must be serializable too.
 * TeacherBean, CardBean, ShopAccount and ShopRuleInfo all are. The runtime List assigned to
 * accountList must be a serializable implementation.
 */
package com.valsato.cotf.canteen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 打卡之间的数据存储实体类
 */

public class Bean implements Serializable {


    public ShopRuleInfo getShopRuleInfo() {
        return shopRuleInfo;
    }

    public void setShopRuleInfo(ShopRuleInfo shopRuleInfo) {
        this.shopRuleInfo = shopRuleInfo;
    }

    /**
     * Outcome of a swipe. This enum is separate from ShopAccount.Account_Status, which has only
     * Success and Failure.
     */
    public enum Account_Status {
        Success, Error_Times, Date_Same, User_Delete, Card_Refuse, Data_Error
    }

    /**
     * 食堂规则
     */
    public static class ShopRuleInfo implements Serializable {
        /**
         * One meal period's rule. The start and end are kept as plain strings, so any time
         * comparison depends on their text format. providerPrice and price are floats.
         */
        public int shopTimeType;
        public String shopTimeTypeName;
        public String shopTimeStart;
        public String shopTimeEnd;
        public float providerPrice;
        public float price;
        /**
         * Starts true, so a rule is treated as correct until something clears the flag.
         */
        public boolean dataCorrect = true;
        public boolean canOut;

        @Override
        public String toString() {
            return "ShopRuleInfo{" +
                    "shopTimeType=" + shopTimeType +
                    ", shopTimeTypeName='" + shopTimeTypeName + '\'' +
                    ", shopTimeStart='" + shopTimeStart + '\'' +
                    ", shopTimeEnd='" + shopTimeEnd + '\'' +
                    ", providerPrice=" + providerPrice +
                    ", price=" + price +
                    ", dataCorrect=" + dataCorrect +
                    ", canOut=" + canOut +
                    '}';
        }
    }

    //用户信息
    private TeacherBean teacherBean;
    //卡片信息
    private CardBean cardBean;
    //早餐职员信息
    private List<ShopAccount> accountList;
    //当前早餐职员
    private ShopAccount currentShopAccount;
    //本次打卡状态
    private Account_Status status;
    /**
     * Set through setShopRuleInfo. It is left out of Bean.toString.
     */
    private ShopRuleInfo shopRuleInfo;
    //当前打卡教职工的次数
    private int times;


    public Account_Status getStatus() {
        return status;
    }

    public void setStatus(Account_Status status) {
        this.status = status;
    }

    public ShopAccount getCurrentShopAccount() {
        return currentShopAccount;
    }

    public void setCurrentShopAccount(ShopAccount currentShopAccount) {
        this.currentShopAccount = currentShopAccount;
    }


    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }


    public TeacherBean getTeacherBean() {
        return teacherBean;
    }

    public void setTeacherBean(TeacherBean teacherBean) {
        this.teacherBean = teacherBean;
    }

    public CardBean getCardBean() {
        return cardBean;
    }

    public void setCardBean(CardBean cardBean) {
        this.cardBean = cardBean;
    }


    public List<ShopAccount> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<ShopAccount> accountList) {
        this.accountList = accountList;
    }

    /**
     * Omits shopRuleInfo, so log output does not show which meal rule applied.
     */
    @Override
    public String toString() {
        return "Bean{" +
                "teacherBean=" + teacherBean +
                ", cardBean=" + cardBean +
                ", accountList=" + accountList +
                ", currentShopAccount=" + currentShopAccount +
                ", status=" + status +
                ", times=" + times +
                '}';
    }
}
