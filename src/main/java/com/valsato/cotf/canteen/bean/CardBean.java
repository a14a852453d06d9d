/*
 * Room entity for the "card" table and also the Gson model for downloaded cards. @SerializedName
 * maps the server's camelCase keys onto snake_case fields. That lets one object go straight from
 * ResultCard.cardList into the database. The unique index on cardNO means two rows can never share
 * a card number.
 */
package com.valsato.cotf.canteen.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 卡实体类
 */
@Entity(tableName = "card", indices = @Index(value = "cardNO", unique = true))
public class CardBean implements Serializable {

    /**
     * The primary key is the server id. Inserting a row whose id already exists is a conflict
     * unless the DAO specifies a conflict strategy.
     */
    @PrimaryKey
    @NonNull
    public String id;

    @SerializedName(value = "userId")
    public String user_id;

    @SerializedName(value = "cardNo")
    public String cardNO;

    @SerializedName(value = "schoolId")
    public String school_id;

    public String expireTime;
    @SerializedName(value = "createAt")
    public String create_at;

    @SerializedName(value = "createBy")
    public String create_by;

    @SerializedName(value = "updateAt")
    public String update_at;

    @SerializedName(value = "updateBy")
    public String update_by;

    /**
     * Integer status copied from the server. Its values are not interpreted here.
     */
    public int status;

    @Override
    public String toString() {
        return "CardBean{" +
                "id='" + id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", cardNO='" + cardNO + '\'' +
                ", school_id='" + school_id + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", create_at='" + create_at + '\'' +
                ", create_by='" + create_by + '\'' +
                ", update_at='" + update_at + '\'' +
                ", update_by='" + update_by + '\'' +
                ", status=" + status +
                '}';
    }
}
