/*
 * Room entity for the "teacher" table and also the Gson model for each entry of
 * Result.accountList. @SerializedName maps the camelCase JSON keys onto snake_case fields, so a
 * downloaded user can be stored as is. The unique index on user_id allows only one row per user.
 */
package com.valsato.cotf.canteen.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户实体类
 */
@Entity(tableName = "teacher", indices = @Index(value = "user_id", unique = true))
public class TeacherBean implements Serializable {

    /**
     * Primary key taken from the server id. The separate unique index on user_id is a second
     * uniqueness rule.
     */
    @PrimaryKey
    @NonNull
    public String id;


    /**
     * The JSON key is userId, but the stored column is named user_id, which is the name the index
     * refers to.
     */
    @SerializedName(value = "userId")
    @NonNull
    public String user_id;


    /**
     * Read from the JSON key timesBalance.
     */
    @SerializedName(value = "timesBalance")
    public int times_balance;

    @SerializedName(value = "schoolId")
    public String school_id;

    @SerializedName(value = "createAt")
    public String create_at;

    @SerializedName(value = "createBy")
    public String create_by;

    @SerializedName(value = "updateAt")
    public String update_at;

    @SerializedName(value = "updateBy")
    public String update_by;
    public int status;
    public String photo;
    public String userName;
    public String department;

    public int roleType;
    public String roleTypeDesc;

    /**
     * Float balance, also printed by toString.
     */
    public float balance;

    @Override
    public String toString() {
        return "TeacherBean{" +
                "id='" + id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", times_balance=" + times_balance +
                ", school_id='" + school_id + '\'' +
                ", create_at='" + create_at + '\'' +
                ", create_by='" + create_by + '\'' +
                ", update_at='" + update_at + '\'' +
                ", update_by='" + update_by + '\'' +
                ", status=" + status +
                ", photo='" + photo + '\'' +
                ", userName='" + userName + '\'' +
                ", department='" + department + '\'' +
                ", roleType=" + roleType +
                ", roleTypeDesc='" + roleTypeDesc + '\'' +
                ", balance=" + balance +
                '}';
    }
}
