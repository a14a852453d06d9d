/*
 * Implements AccountDao on a RoomDatabase with hand-bound SQL. The constructor builds two reusable
 * adapters, one for INSERT OR REPLACE and one for delete by id, and the write methods run them
 * inside a begin/setSuccessful/end transaction. Read methods take a pooled RoomSQLiteQuery, bind
 * its arguments, walk the Cursor into ShopAccount objects and release the cursor and query in
 * finally. The id-set read instead wraps its query in a Flowable that reruns it whenever the
 * account table is written.
 */
package com.valsato.cotf.canteen.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.valsato.cotf.canteen.bean.ShopAccount;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class AccountDao_Impl implements AccountDao {
  // Shared database handle; every query, statement and transaction in this class goes through it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertAccount call, so the INSERT statement
  // is prepared once rather than per call.
  private final EntityInsertionAdapter __insertionAdapterOfShopAccount;

  // Deletes rows by the entity's id only, so the other fields of the passed ShopAccount are
  // ignored when deleting.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfShopAccount;

  public AccountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShopAccount = new EntityInsertionAdapter<ShopAccount>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the 1-based indexes used in bind below; adding or reordering
        // a column means changing both together.
        return "INSERT OR REPLACE INTO `account`(`id`,`userId`,`cardNum`,`timesChange`,`time`,`photo`,`swipeTime`,`balance`,`shopRule`,`roleType`,`mealType`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShopAccount value) {
        // String fields may be null, so each is bound as SQL NULL explicitly; the primitive fields
        // below need no such check.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.cardNum == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.cardNum);
        }
        // timesChange is bound as a long here but read back with getInt, so values outside the int
        // range would not survive a round trip.
        stmt.bindLong(4, value.timesChange);
        if (value.time == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.time);
        }
        if (value.photo == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.photo);
        }
        stmt.bindLong(7, value.swipeTime);
        // balance and shopRule are bound as doubles but read back with getFloat, so a stored value
        // such as 12.34 comes back at float precision.
        stmt.bindDouble(8, value.balance);
        stmt.bindDouble(9, value.shopRule);
        stmt.bindLong(10, value.roleType);
        stmt.bindLong(11, value.mealType);
      }
    };
    this.__deletionAdapterOfShopAccount = new EntityDeletionOrUpdateAdapter<ShopAccount>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `account` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShopAccount value) {
        // With a null id the statement becomes WHERE id = NULL, which matches no row, so nothing
        // is deleted.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
  }

  @Override
  public void insertAccount(ShopAccount account) {
    // The transaction makes the single insert atomic. endTransaction in finally rolls back if
    // insert throws, because setTransactionSuccessful is then never reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfShopAccount.insert(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAccount(ShopAccount account) {
    __db.beginTransaction();
    try {
      // handle binds this account's id and runs the delete; a missing id simply deletes zero rows.
      __deletionAdapterOfShopAccount.handle(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAccount(List<ShopAccount> list) {
    __db.beginTransaction();
    try {
      // handleMultiple runs one delete per list element inside the single transaction, so either
      // all of them commit or none do.
      __deletionAdapterOfShopAccount.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ShopAccount> loadShopAccountByCardNum(String cardNum) {
    final String _sql = "SELECT * FROM account WHERE cardNum ==  ?";
    // acquire takes a query object from Room's shared pool with one argument slot; it must be
    // released exactly once, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null cardNum binds NULL, and "cardNum == NULL" is never true in SQL, so a null argument
    // returns an empty list rather than rows with a null card number.
    if (cardNum == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardNum);
    }
    // The query runs synchronously on the calling thread.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow fails
      // immediately if the table lacks a column, for example on an unmigrated schema.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfCardNum = _cursor.getColumnIndexOrThrow("cardNum");
      final int _cursorIndexOfTimesChange = _cursor.getColumnIndexOrThrow("timesChange");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
      final int _cursorIndexOfSwipeTime = _cursor.getColumnIndexOrThrow("swipeTime");
      final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
      final int _cursorIndexOfShopRule = _cursor.getColumnIndexOrThrow("shopRule");
      final int _cursorIndexOfRoleType = _cursor.getColumnIndexOrThrow("roleType");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      // getCount only presizes the list; an empty result returns an empty list, never null.
      final List<ShopAccount> _result = new ArrayList<ShopAccount>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopAccount _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCardNum;
        _tmpCardNum = _cursor.getString(_cursorIndexOfCardNum);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpPhoto;
        _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        final long _tmpSwipeTime;
        _tmpSwipeTime = _cursor.getLong(_cursorIndexOfSwipeTime);
        final float _tmpBalance;
        _tmpBalance = _cursor.getFloat(_cursorIndexOfBalance);
        final float _tmpShopRule;
        _tmpShopRule = _cursor.getFloat(_cursorIndexOfShopRule);
        final int _tmpRoleType;
        _tmpRoleType = _cursor.getInt(_cursorIndexOfRoleType);
        final int _tmpMealType;
        _tmpMealType = _cursor.getInt(_cursorIndexOfMealType);
        // The constructor takes ten values and no timesChange, so that column is read separately
        // and assigned to the field afterwards.
        _item = new ShopAccount(_tmpId,_tmpUserId,_tmpCardNum,_tmpTime,_tmpPhoto,_tmpSwipeTime,_tmpBalance,_tmpShopRule,_tmpRoleType,_tmpMealType);
        final int _tmpTimesChange;
        _tmpTimesChange = _cursor.getInt(_cursorIndexOfTimesChange);
        _item.timesChange = _tmpTimesChange;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is returned to the pool, and this happens even when
      // reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ShopAccount> loadShopAccountByUserId(String userId) {
    final String _sql = "SELECT * FROM account WHERE userId ==  ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfCardNum = _cursor.getColumnIndexOrThrow("cardNum");
      final int _cursorIndexOfTimesChange = _cursor.getColumnIndexOrThrow("timesChange");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
      final int _cursorIndexOfSwipeTime = _cursor.getColumnIndexOrThrow("swipeTime");
      final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
      final int _cursorIndexOfShopRule = _cursor.getColumnIndexOrThrow("shopRule");
      final int _cursorIndexOfRoleType = _cursor.getColumnIndexOrThrow("roleType");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final List<ShopAccount> _result = new ArrayList<ShopAccount>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopAccount _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCardNum;
        _tmpCardNum = _cursor.getString(_cursorIndexOfCardNum);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpPhoto;
        _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        final long _tmpSwipeTime;
        _tmpSwipeTime = _cursor.getLong(_cursorIndexOfSwipeTime);
        final float _tmpBalance;
        _tmpBalance = _cursor.getFloat(_cursorIndexOfBalance);
        final float _tmpShopRule;
        _tmpShopRule = _cursor.getFloat(_cursorIndexOfShopRule);
        final int _tmpRoleType;
        _tmpRoleType = _cursor.getInt(_cursorIndexOfRoleType);
        final int _tmpMealType;
        _tmpMealType = _cursor.getInt(_cursorIndexOfMealType);
        _item = new ShopAccount(_tmpId,_tmpUserId,_tmpCardNum,_tmpTime,_tmpPhoto,_tmpSwipeTime,_tmpBalance,_tmpShopRule,_tmpRoleType,_tmpMealType);
        final int _tmpTimesChange;
        _tmpTimesChange = _cursor.getInt(_cursorIndexOfTimesChange);
        _item.timesChange = _tmpTimesChange;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ShopAccount> loadShopAccount() {
    final String _sql = "SELECT * FROM account ";
    // Zero argument slots, because this query has no placeholders and reads every row in the
    // table.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfCardNum = _cursor.getColumnIndexOrThrow("cardNum");
      final int _cursorIndexOfTimesChange = _cursor.getColumnIndexOrThrow("timesChange");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
      final int _cursorIndexOfSwipeTime = _cursor.getColumnIndexOrThrow("swipeTime");
      final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
      final int _cursorIndexOfShopRule = _cursor.getColumnIndexOrThrow("shopRule");
      final int _cursorIndexOfRoleType = _cursor.getColumnIndexOrThrow("roleType");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final List<ShopAccount> _result = new ArrayList<ShopAccount>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopAccount _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCardNum;
        _tmpCardNum = _cursor.getString(_cursorIndexOfCardNum);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpPhoto;
        _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        final long _tmpSwipeTime;
        _tmpSwipeTime = _cursor.getLong(_cursorIndexOfSwipeTime);
        final float _tmpBalance;
        _tmpBalance = _cursor.getFloat(_cursorIndexOfBalance);
        final float _tmpShopRule;
        _tmpShopRule = _cursor.getFloat(_cursorIndexOfShopRule);
        final int _tmpRoleType;
        _tmpRoleType = _cursor.getInt(_cursorIndexOfRoleType);
        final int _tmpMealType;
        _tmpMealType = _cursor.getInt(_cursorIndexOfMealType);
        _item = new ShopAccount(_tmpId,_tmpUserId,_tmpCardNum,_tmpTime,_tmpPhoto,_tmpSwipeTime,_tmpBalance,_tmpShopRule,_tmpRoleType,_tmpMealType);
        final int _tmpTimesChange;
        _tmpTimesChange = _cursor.getInt(_cursorIndexOfTimesChange);
        _item.timesChange = _tmpTimesChange;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<ShopAccount>> loadShopAccount(List<String> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM account WHERE id in  (");
    // The list size fixes the placeholder count, so ids must not be null. An empty list yields "in
    // ()", which SQLite accepts and which matches nothing.
    final int _inputSize = ids.size();
    // For three ids this appends "?,?,?", giving "SELECT * FROM account WHERE id in  (?,?,?)" with
    // three slots to bind.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound in list order to slots 1..n. Duplicate ids just repeat a value in the IN
    // list and do not duplicate result rows.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The table name array tells RxRoom which table's invalidation should trigger a rerun of the
    // callable below.
    return RxRoom.createFlowable(__db, new String[]{"account"}, new Callable<List<ShopAccount>>() {
      @Override
      public List<ShopAccount> call() throws Exception {
        // The same bound statement is reused on every rerun, so it is not released after each
        // query.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfCardNum = _cursor.getColumnIndexOrThrow("cardNum");
          final int _cursorIndexOfTimesChange = _cursor.getColumnIndexOrThrow("timesChange");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
          final int _cursorIndexOfSwipeTime = _cursor.getColumnIndexOrThrow("swipeTime");
          final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
          final int _cursorIndexOfShopRule = _cursor.getColumnIndexOrThrow("shopRule");
          final int _cursorIndexOfRoleType = _cursor.getColumnIndexOrThrow("roleType");
          final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
          final List<ShopAccount> _result = new ArrayList<ShopAccount>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ShopAccount _item_1;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpCardNum;
            _tmpCardNum = _cursor.getString(_cursorIndexOfCardNum);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            final String _tmpPhoto;
            _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
            final long _tmpSwipeTime;
            _tmpSwipeTime = _cursor.getLong(_cursorIndexOfSwipeTime);
            final float _tmpBalance;
            _tmpBalance = _cursor.getFloat(_cursorIndexOfBalance);
            final float _tmpShopRule;
            _tmpShopRule = _cursor.getFloat(_cursorIndexOfShopRule);
            final int _tmpRoleType;
            _tmpRoleType = _cursor.getInt(_cursorIndexOfRoleType);
            final int _tmpMealType;
            _tmpMealType = _cursor.getInt(_cursorIndexOfMealType);
            _item_1 = new ShopAccount(_tmpId,_tmpUserId,_tmpCardNum,_tmpTime,_tmpPhoto,_tmpSwipeTime,_tmpBalance,_tmpShopRule,_tmpRoleType,_tmpMealType);
            final int _tmpTimesChange;
            _tmpTimesChange = _cursor.getInt(_cursorIndexOfTimesChange);
            _item_1.timesChange = _tmpTimesChange;
            _result.add(_item_1);
          }
          return _result;
        } finally {
          // Only the cursor is closed per emission; the statement must stay usable for later
          // reruns.
          _cursor.close();
        }
      }

      // The statement is returned to the pool only when the callable is garbage-collected, because
      // it may be needed until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Builds its IN list the same way as loadShopAccount(List), but compiles a one-off statement
  // instead of using the query pool.
  @Override
  public void deleteAccountByIds(List<String> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM account WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled and bound before the transaction begins; only the execution runs
    // inside it.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, but that count is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
