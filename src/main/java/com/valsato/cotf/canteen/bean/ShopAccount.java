/*
 * Room entity for the "account" table, holding one shop swipe with balance and charge. @Expose
 * marks the fields Gson includes when configured to exclude unexposed fields. timesChange, photo,
 * balance, shopRule and status would then be left out. status is @Ignore, so it is never stored.
 */
package com.valsato.cotf.canteen.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 早餐职员信息
 */
@Entity(tableName = "account", indices = @Index(value = "id", unique = true))
public class ShopAccount implements Serializable, Comparable<ShopAccount> {
    public enum Account_Status {
        Success, Failure
    }

    @Expose
    @PrimaryKey
    @NonNull
    public String id;

    @Expose
    @NonNull
    public String userId;

    @Expose
    public String cardNum;

    public int timesChange;

    @Expose
    @NonNull
    public String time;

    public String photo;

    @Expose
    public long swipeTime;

    // 账户剩余余额
    public float balance;
    // 食堂规则
    public float shopRule;

    @Expose
    public int roleType;

    @Expose
    public int mealType;

    @Ignore
    public Account_Status status;

    @Ignore
    public ShopAccount(@NonNull String id, @NonNull String userId, String cardNum, int timesChange, @NonNull String time, String photo, long swipeTime) {
        this.id = id;
        this.userId = userId;
        this.cardNum = cardNum;
        this.timesChange = timesChange;
        this.time = time;
        this.swipeTime = swipeTime;
        this.photo = photo;
    }

    /**
     * This is the constructor Room uses, so its parameter names must match the column names.
     * timesChange is not a parameter, so Room fills it through the public field.
     */
    public ShopAccount(@NonNull String id, @NonNull String userId, String cardNum, @NonNull String time, String photo, long swipeTime, float balance, float shopRule, int roleType, int mealType) {
        this.id = id;
        this.userId = userId;
        this.cardNum = cardNum;
        this.time = time;
        this.photo = photo;
        this.swipeTime = swipeTime;
        this.balance = balance;
        this.shopRule = shopRule;
        this.roleType = roleType;
        this.mealType = mealType;
    }

    @Override
    public String toString() {
        return "ShopAccount{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", timesChange=" + timesChange +
                ", time='" + time + '\'' +
                ", photo='" + photo + '\'' +
                ", swipeTime=" + swipeTime +
                ", balance=" + balance +
                ", shopRule=" + shopRule +
                ", roleType=" + roleType +
                ", mealType=" + mealType +
                ", status=" + status +
                '}';
    }

    /**
     * Newest first: ta's swipeTime is compared against this one, so larger timestamps sort
     * earlier.
     */
    @Override
    public int compareTo(@NonNull ShopAccount ta) {
        return Long.compare(ta.swipeTime, swipeTime);
    }

}
