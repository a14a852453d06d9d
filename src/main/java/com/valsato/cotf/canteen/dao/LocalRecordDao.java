/*
 * Declares Room queries on the record table of RecordAccount rows. It inserts rows, reads them
 * newest swipeTime first, deletes by entity, age or all at once, and sets postState for one id.
 */
package com.valsato.cotf.canteen.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.valsato.cotf.canteen.bean.RecordAccount;

import java.util.List;

@Dao
public interface LocalRecordDao{

    @Insert
    void insertRecord(RecordAccount record);

    @Query("SELECT * FROM record ORDER BY `swipeTime` DESC ")
    List<RecordAccount> queryRecordAll();

    @Delete
    void deleteRecord(RecordAccount record);

    @Query("UPDATE record SET postState= :postState WHERE id = :id")
    void updateRecords(int id, int postState);

    @Delete
    void deleteRecord(List<RecordAccount> records);

    @Query("DELETE FROM record")
    void deleteRecordAll();

    @Query("SELECT * FROM record WHERE postState != (:postState) ORDER BY `swipeTime` DESC  ")
    List<RecordAccount> queryRecordAllByTime(int postState);

    /**
     * The comparison is strict: a record whose swipeTime equals time is kept.
     */
    @Query("DELETE FROM record WHERE swipeTime < :time")
    void deleteRecordBeforeTime(long time);
}
