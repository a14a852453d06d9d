/*
 * Stores and reads RecordAccount rows in the `record` table through Room's RoomDatabase. The
 * constructor builds an insert adapter, a delete-by-id adapter and three reusable statements for
 * clearing, pruning by swipeTime and setting postState. Each write method runs its statement
 * inside a transaction that is marked successful only after the statement returns, so an exception
 * leaves endTransaction to roll back. The two queries map every cursor row field by field into a
 * new RecordAccount and list them newest swipeTime first. Reusable statements are acquired before
 * use and released in a finally block.
 */
package com.valsato.cotf.canteen.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.valsato.cotf.canteen.bean.RecordAccount;

import java.util.ArrayList;
import java.util.List;

public class LocalRecordDao_Impl implements LocalRecordDao {
  private final RoomDatabase __db;

  /**
   * Writes all seventeen columns of one RecordAccount per call; insertRecord is its only user
   * here.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRecordAccount;

  /**
   * Deletes by primary key only, so every other field of the passed RecordAccount is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecordAccount;

  /**
   * Compiled statements are held here and handed out through acquire/release, which lets repeated
   * calls reuse them instead of recompiling the SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecordAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRecordBeforeTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRecords;

  public LocalRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordAccount = new EntityInsertionAdapter<RecordAccount>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as SQL NULL, so a fresh RecordAccount with id 0 does not
        // insert a literal 0 key. OR ABORT makes a constraint clash, such as an id that already
        // exists, throw instead of replacing the row.
        return "INSERT OR ABORT INTO `record`(`id`,`accountNumb`,`userId`,`cardNum`,`shopBefore`,`shopAfter`,`shopRule`,`periodType`,`periodTypeName`,`roleType`,`userName`,`department`,`roleTypeDesc`,`time`,`swipeTime`,`mealType`,`postState`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordAccount value) {
        // Placeholder positions 1 to 17 must follow the column list in createQuery exactly;
        // inserting a column means renumbering every later bind.
        stmt.bindLong(1, value.id);
        // Object fields that are null are bound as SQL NULL, while primitive fields such as the
        // shop amounts and the type codes are always bound with their value.
        if (value.accountNumb == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.accountNumb);
        }
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
        if (value.cardNum == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.cardNum);
        }
        stmt.bindDouble(5, value.shopBefore);
        stmt.bindDouble(6, value.shopAfter);
        stmt.bindDouble(7, value.shopRule);
        stmt.bindLong(8, value.periodType);
        if (value.periodTypeName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.periodTypeName);
        }
        stmt.bindLong(10, value.roleType);
        if (value.userName == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.userName);
        }
        if (value.department == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.department);
        }
        if (value.roleTypeDesc == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.roleTypeDesc);
        }
        if (value.time == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.time);
        }
        stmt.bindLong(15, value.swipeTime);
        stmt.bindLong(16, value.mealType);
        stmt.bindLong(17, value.postState);
      }
    };
    this.__deletionAdapterOfRecordAccount = new EntityDeletionOrUpdateAdapter<RecordAccount>(__db) {
      @Override
      public String createQuery() {
        // A RecordAccount whose id matches no row deletes nothing and raises no error.
        return "DELETE FROM `record` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordAccount value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteRecordAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM record";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRecordBeforeTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strict: with time 1000, a row with swipeTime 999 is removed and one
        // with swipeTime 1000 is kept.
        final String _query = "DELETE FROM record WHERE swipeTime < ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new postState and the second is the row id, which is the
        // order updateRecords binds them.
        final String _query = "UPDATE record SET postState= ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertRecord(RecordAccount recordAccount) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordAccount.insert(recordAccount);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(RecordAccount account) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecordAccount.handle(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(List<RecordAccount> accounts) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecordAccount.handleMultiple(accounts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecordAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecordAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends so the same compiled statement can
      // serve the next call.
      __preparedStmtOfDeleteRecordAll.release(_stmt);
    }
  }

  @Override
  public void deleteRecordBeforeTime(long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecordBeforeTime.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, time);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRecordBeforeTime.release(_stmt);
    }
  }

  @Override
  public void updateRecords(int id, int postState) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecords.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // postState goes to placeholder 1 because SET precedes WHERE in the SQL; swapping the two
      // binds would write the id into postState.
      _stmt.bindLong(_argIndex, postState);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRecords.release(_stmt);
    }
  }

  @Override
  public List<RecordAccount> queryRecordAll() {
    final String _sql = "SELECT * FROM record ORDER BY `swipeTime` DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; getColumnIndexOrThrow throws
      // if the table lacks any of these columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAccountNumb = _cursor.getColumnIndexOrThrow("accountNumb");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfCardNum = _cursor.getColumnIndexOrThrow("cardNum");
      final int _cursorIndexOfShopBefore = _cursor.getColumnIndexOrThrow("shopBefore");
      final int _cursorIndexOfShopAfter = _cursor.getColumnIndexOrThrow("shopAfter");
      final int _cursorIndexOfShopRule = _cursor.getColumnIndexOrThrow("shopRule");
      final int _cursorIndexOfPeriodType = _cursor.getColumnIndexOrThrow("periodType");
      final int _cursorIndexOfPeriodTypeName = _cursor.getColumnIndexOrThrow("periodTypeName");
      final int _cursorIndexOfRoleType = _cursor.getColumnIndexOrThrow("roleType");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("department");
      final int _cursorIndexOfRoleTypeDesc = _cursor.getColumnIndexOrThrow("roleTypeDesc");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfSwipeTime = _cursor.getColumnIndexOrThrow("swipeTime");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfPostState = _cursor.getColumnIndexOrThrow("postState");
      // The list is sized from the cursor's row count to avoid regrowing while rows are added.
      final List<RecordAccount> _result = new ArrayList<RecordAccount>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordAccount _item;
        _item = new RecordAccount();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.accountNumb = _cursor.getString(_cursorIndexOfAccountNumb);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.cardNum = _cursor.getString(_cursorIndexOfCardNum);
        _item.shopBefore = _cursor.getFloat(_cursorIndexOfShopBefore);
        _item.shopAfter = _cursor.getFloat(_cursorIndexOfShopAfter);
        _item.shopRule = _cursor.getFloat(_cursorIndexOfShopRule);
        _item.periodType = _cursor.getInt(_cursorIndexOfPeriodType);
        _item.periodTypeName = _cursor.getString(_cursorIndexOfPeriodTypeName);
        _item.roleType = _cursor.getInt(_cursorIndexOfRoleType);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.department = _cursor.getString(_cursorIndexOfDepartment);
        _item.roleTypeDesc = _cursor.getString(_cursorIndexOfRoleTypeDesc);
        _item.time = _cursor.getString(_cursorIndexOfTime);
        _item.swipeTime = _cursor.getLong(_cursorIndexOfSwipeTime);
        _item.mealType = _cursor.getInt(_cursorIndexOfMealType);
        _item.postState = _cursor.getInt(_cursorIndexOfPostState);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen in finally, so both are freed even when
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecordAccount> queryRecordAllByTime(int postState) {
    final String _sql = "SELECT * FROM record WHERE postState != (?) ORDER BY `swipeTime` DESC  ";
    // The second argument gives the number of placeholders in the SQL, which must match the single
    // bindLong below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postState);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAccountNumb = _cursor.getColumnIndexOrThrow("accountNumb");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfCardNum = _cursor.getColumnIndexOrThrow("cardNum");
      final int _cursorIndexOfShopBefore = _cursor.getColumnIndexOrThrow("shopBefore");
      final int _cursorIndexOfShopAfter = _cursor.getColumnIndexOrThrow("shopAfter");
      final int _cursorIndexOfShopRule = _cursor.getColumnIndexOrThrow("shopRule");
      final int _cursorIndexOfPeriodType = _cursor.getColumnIndexOrThrow("periodType");
      final int _cursorIndexOfPeriodTypeName = _cursor.getColumnIndexOrThrow("periodTypeName");
      final int _cursorIndexOfRoleType = _cursor.getColumnIndexOrThrow("roleType");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("department");
      final int _cursorIndexOfRoleTypeDesc = _cursor.getColumnIndexOrThrow("roleTypeDesc");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfSwipeTime = _cursor.getColumnIndexOrThrow("swipeTime");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfPostState = _cursor.getColumnIndexOrThrow("postState");
      final List<RecordAccount> _result = new ArrayList<RecordAccount>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordAccount _item;
        _item = new RecordAccount();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.accountNumb = _cursor.getString(_cursorIndexOfAccountNumb);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.cardNum = _cursor.getString(_cursorIndexOfCardNum);
        _item.shopBefore = _cursor.getFloat(_cursorIndexOfShopBefore);
        _item.shopAfter = _cursor.getFloat(_cursorIndexOfShopAfter);
        _item.shopRule = _cursor.getFloat(_cursorIndexOfShopRule);
        _item.periodType = _cursor.getInt(_cursorIndexOfPeriodType);
        _item.periodTypeName = _cursor.getString(_cursorIndexOfPeriodTypeName);
        _item.roleType = _cursor.getInt(_cursorIndexOfRoleType);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.department = _cursor.getString(_cursorIndexOfDepartment);
        _item.roleTypeDesc = _cursor.getString(_cursorIndexOfRoleTypeDesc);
        _item.time = _cursor.getString(_cursorIndexOfTime);
        _item.swipeTime = _cursor.getLong(_cursorIndexOfSwipeTime);
        _item.mealType = _cursor.getInt(_cursorIndexOfMealType);
        _item.postState = _cursor.getInt(_cursorIndexOfPostState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
