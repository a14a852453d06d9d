/*
 * Declares the Room data-access contract for the account table. It offers a replacing insert,
 * deletes by entity, by list or by id list, and reads by card number, by user id, of all rows, or
 * of an id set. Only the id-set read returns a Flowable, which is re-queried when the table
 * changes.
 */
package com.valsato.cotf.canteen.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.valsato.cotf.canteen.bean.ShopAccount;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface AccountDao {

    /**
     * REPLACE makes inserting an account whose primary key already exists overwrite that row
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAccount(ShopAccount account);

    @Delete
    public void deleteAccount(ShopAccount account);

    @Delete
    public void deleteAccount(List<ShopAccount> list);

    @Query("SELECT * FROM account WHERE cardNum ==  :cardNum")
    public List<ShopAccount> loadShopAccountByCardNum(String cardNum);

    @Query("SELECT * FROM account WHERE userId ==  :userId")
    public List<ShopAccount> loadShopAccountByUserId(String userId);

    @Query("SELECT * FROM account ")
    public List<ShopAccount> loadShopAccount();

    @Query("SELECT * FROM account WHERE id in  (:ids)")
    public Flowable<List<ShopAccount>> loadShopAccount(List<String> ids);

    @Query("DELETE FROM account WHERE id IN (:ids)")
    public void deleteAccountByIds(List<String> ids);
}
