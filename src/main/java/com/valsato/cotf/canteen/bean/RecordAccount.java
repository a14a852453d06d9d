/*
 * Room entity for the "record" table, holding one meal swipe with balances before and after and
 * the charge. Gson reads or writes it using the server names flowId, balanceBefore, balanceAfter,
 * balance and departments. Fields marked @Ignore are kept only in memory.
 */
package com.valsato.cotf.canteen.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 早餐临时数据实体类
 */
@Entity(tableName = "record", indices = @Index(value = "id", unique = true))
public class RecordAccount implements Serializable, Comparable<RecordAccount> {

    /**
     * With autoGenerate, Room assigns a new id when the inserted entity's id is 0. Rows read back
     * carry their stored id.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int id;

    @SerializedName(value = "flowId")
    public String accountNumb;

    public String userId;

    public String cardNum;

    @SerializedName(value = "balanceBefore")
    public float shopBefore;

    @SerializedName(value = "balanceAfter")
    public float shopAfter;

    @SerializedName(value = "balance")
    public float shopRule;

    public int roleType;

    public String roleTypeDesc;
    public String userName;

    @SerializedName(value = "departments")
    public String department;
    public String time;
    public int periodType;
    public String periodTypeName;
    public int postState;

    public long swipeTime;

    //不存入数据库的
    @Ignore
    public String deivceId;
    @Ignore
    public String deviceName;
    @Ignore
    public String schoolId;
    public int mealType;

    /**
     * Prints only part of the fields; periodType, postState, mealType and the names are not shown.
     */
    @Override
    public String toString() {
        return "RecordAccount{" +
                "id=" + id +
                ", accountNumb='" + accountNumb + '\'' +
                ", userId='" + userId + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", shopBefore=" + shopBefore +
                ", shopAfter=" + shopAfter +
                ", shopRule=" + shopRule +
                ", roleType=" + roleType +
                ", userName='" + userName + '\'' +
                ", department='" + department + '\'' +
                ", time='" + time + '\'' +
                ", swipeTime=" + swipeTime +
                ", deivceId='" + deivceId + '\'' +
                '}';
    }

    /**
     * Sorts newest first. Comparing ta's swipeTime with this one means a record with swipeTime 200
     * sorts before one with 100. Long.compare avoids the overflow that subtracting two longs could
     * cause.
     */
    @Override
    public int compareTo(@NonNull RecordAccount ta) {
        return Long.compare(ta.swipeTime, swipeTime);
    }
}
