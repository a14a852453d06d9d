/*
 * Declares Room operations on the card table: single and bulk inserts that replace clashing rows,
 * deletes and updates matched by primary key, a full scan and a lookup by card number.
 */
package com.valsato.cotf.canteen.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.valsato.cotf.canteen.bean.CardBean;

import java.util.List;

@Dao
public interface CardDao {

    /**
     * REPLACE removes any row clashing on id or the unique cardNO before inserting; the array
     * holds new row ids in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertCard(List<CardBean> cards);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertCard(CardBean cardBean);

    @Delete
    void deleteCard(List<CardBean> cards);

    @Delete
    int deleteCard(CardBean cardBean);

    @Query("SELECT * FROM card ")
    List<CardBean> loadAllCard();

    /**
     * Returns null when no card has this number.
     */
    @Query("SELECT * FROM card WHERE cardNO == :cardNo")
    CardBean loadCardBean(String cardNo);

    @Update
    int updateCard(CardBean cardBean);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateCard(List<CardBean> cardBeans);
}
