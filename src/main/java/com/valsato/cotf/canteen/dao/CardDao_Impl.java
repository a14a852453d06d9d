/*
 * Implements CardDao on the card table of a Room database. The constructor builds four
 * prepared-statement adapters on the same RoomDatabase: one insert, one delete and two updates.
 * Each adapter turns CardBean fields into SQL parameters. Every write method wraps its adapter
 * call in beginTransaction, setTransactionSuccessful and endTransaction, so a failure partway
 * through a list undoes the whole batch. The two read methods run one-off RoomSQLiteQuery
 * statements and map each cursor row back into a new CardBean by column name. They close the
 * cursor and release the pooled statement in finally, even when mapping throws.
 */
package com.valsato.cotf.canteen.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.valsato.cotf.canteen.bean.CardBean;

import java.util.ArrayList;
import java.util.List;

public class CardDao_Impl implements CardDao {
  /**
   * All four adapters and every method share this one database, so each transaction and query here
   * goes through the same connection handling.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter. Its INSERT OR REPLACE means a bean that clashes with an existing row on a
   * unique constraint replaces that row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCardBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCardBean;

  /**
   * Single-row update adapter using OR ABORT. A constraint clash throws, which skips
   * setTransactionSuccessful so endTransaction rolls back.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCardBean;

  /**
   * Only the List overload of updateCard uses this adapter. It differs from the single-row one
   * only in its conflict clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCardBean_1;

  public CardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardBean = new EntityInsertionAdapter<CardBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `card`(`id`,`user_id`,`cardNO`,`school_id`,`expireTime`,`create_at`,`create_by`,`update_at`,`update_by`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CardBean value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.user_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.user_id);
        }
        if (value.cardNO == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.cardNO);
        }
        if (value.school_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.school_id);
        }
        if (value.expireTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.expireTime);
        }
        if (value.create_at == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.create_at);
        }
        if (value.create_by == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.create_by);
        }
        if (value.update_at == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.update_at);
        }
        if (value.update_by == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.update_by);
        }
        stmt.bindLong(10, value.status);
      }
    };
    this.__deletionAdapterOfCardBean = new EntityDeletionOrUpdateAdapter<CardBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `card` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CardBean value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfCardBean = new EntityDeletionOrUpdateAdapter<CardBean>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `card` SET `id` = ?,`user_id` = ?,`cardNO` = ?,`school_id` = ?,`expireTime` = ?,`create_at` = ?,`create_by` = ?,`update_at` = ?,`update_by` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CardBean value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.user_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.user_id);
        }
        if (value.cardNO == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.cardNO);
        }
        if (value.school_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.school_id);
        }
        if (value.expireTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.expireTime);
        }
        if (value.create_at == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.create_at);
        }
        if (value.create_by == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.create_by);
        }
        if (value.update_at == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.update_at);
        }
        if (value.update_by == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.update_by);
        }
        stmt.bindLong(10, value.status);
        // Parameter 11 is the WHERE key. A null id here matches no row, so the update changes
        // nothing and reports 0.
        if (value.id == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.id);
        }
      }
    };
    this.__updateAdapterOfCardBean_1 = new EntityDeletionOrUpdateAdapter<CardBean>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE, as the batch update declares: a row that holds one of the new unique values
        // is deleted first.
        return "UPDATE OR REPLACE `card` SET `id` = ?,`user_id` = ?,`cardNO` = ?,`school_id` = ?,`expireTime` = ?,`create_at` = ?,`create_by` = ?,`update_at` = ?,`update_by` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CardBean value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.user_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.user_id);
        }
        if (value.cardNO == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.cardNO);
        }
        if (value.school_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.school_id);
        }
        if (value.expireTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.expireTime);
        }
        if (value.create_at == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.create_at);
        }
        if (value.create_by == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.create_by);
        }
        if (value.update_at == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.update_at);
        }
        if (value.update_by == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.update_by);
        }
        stmt.bindLong(10, value.status);
        if (value.id == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.id);
        }
      }
    };
  }

  @Override
  public long insertCard(CardBean cardBean) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCardBean.insertAndReturnId(cardBean);
      // Success is marked only after the adapter returns. If it throws, this step is skipped and
      // endTransaction in finally rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertCard(List<CardBean> cardBeans) {
    __db.beginTransaction();
    try {
      // Returns one rowid per list element, in list order. An empty list writes nothing and yields
      // an empty array.
      long[] _result = __insertionAdapterOfCardBean.insertAndReturnIdsArray(cardBeans);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteCard(CardBean cardBean) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the affected-row count; _total starts at 0 and only ever receives this one
      // count.
      _total +=__deletionAdapterOfCardBean.handle(cardBean);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCard(List<CardBean> cardBean) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCardBean.handleMultiple(cardBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateCard(CardBean cardBean) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfCardBean.handle(cardBean);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCard(List<CardBean> cardBean) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCardBean_1.handleMultiple(cardBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CardBean> loadAllCard() {
    final String _sql = "SELECT * FROM card ";
    // Takes zero bind arguments. The statement comes from Room's shared pool and must be released,
    // which finally does after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws here
      // rather than reading the wrong field on every row.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfCardNO = _cursor.getColumnIndexOrThrow("cardNO");
      final int _cursorIndexOfSchoolId = _cursor.getColumnIndexOrThrow("school_id");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("create_at");
      final int _cursorIndexOfCreateBy = _cursor.getColumnIndexOrThrow("create_by");
      final int _cursorIndexOfUpdateAt = _cursor.getColumnIndexOrThrow("update_at");
      final int _cursorIndexOfUpdateBy = _cursor.getColumnIndexOrThrow("update_by");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      // getCount sizes the list up front so adding every row needs no regrowth.
      final List<CardBean> _result = new ArrayList<CardBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CardBean _item;
        _item = new CardBean();
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item.user_id = _cursor.getString(_cursorIndexOfUserId);
        _item.cardNO = _cursor.getString(_cursorIndexOfCardNO);
        _item.school_id = _cursor.getString(_cursorIndexOfSchoolId);
        _item.expireTime = _cursor.getString(_cursorIndexOfExpireTime);
        _item.create_at = _cursor.getString(_cursorIndexOfCreateAt);
        _item.create_by = _cursor.getString(_cursorIndexOfCreateBy);
        _item.update_at = _cursor.getString(_cursorIndexOfUpdateAt);
        _item.update_by = _cursor.getString(_cursorIndexOfUpdateBy);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CardBean loadCardBean(String cardNO) {
    final String _sql = "SELECT * FROM card WHERE cardNO == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cardNO == null) {
      // A null cardNO binds NULL, and `cardNO == NULL` is never true, so the method then returns
      // null.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardNO);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfCardNO = _cursor.getColumnIndexOrThrow("cardNO");
      final int _cursorIndexOfSchoolId = _cursor.getColumnIndexOrThrow("school_id");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("create_at");
      final int _cursorIndexOfCreateBy = _cursor.getColumnIndexOrThrow("create_by");
      final int _cursorIndexOfUpdateAt = _cursor.getColumnIndexOrThrow("update_at");
      final int _cursorIndexOfUpdateBy = _cursor.getColumnIndexOrThrow("update_by");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final CardBean _result;
      // moveToFirst is false only for an empty result. Any rows after the first are ignored, so
      // duplicate card numbers give one arbitrary match.
      if(_cursor.moveToFirst()) {
        _result = new CardBean();
        _result.id = _cursor.getString(_cursorIndexOfId);
        _result.user_id = _cursor.getString(_cursorIndexOfUserId);
        _result.cardNO = _cursor.getString(_cursorIndexOfCardNO);
        _result.school_id = _cursor.getString(_cursorIndexOfSchoolId);
        _result.expireTime = _cursor.getString(_cursorIndexOfExpireTime);
        _result.create_at = _cursor.getString(_cursorIndexOfCreateAt);
        _result.create_by = _cursor.getString(_cursorIndexOfCreateBy);
        _result.update_at = _cursor.getString(_cursorIndexOfUpdateAt);
        _result.update_by = _cursor.getString(_cursorIndexOfUpdateBy);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
