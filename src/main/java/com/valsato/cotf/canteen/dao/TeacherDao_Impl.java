/*
 * Stores and reads TeacherBean rows in the SQLite table `teacher` through Room. The constructor
 * builds four statement adapters, each holding one SQL string and a bind method that copies bean
 * fields into its numbered placeholders. Each write method wraps a single adapter call in a
 * transaction on the shared database. Reads copy each cursor row into a new TeacherBean, matching
 * columns by name. The two list queries return RxJava Flowables that Room re-runs after the
 * `teacher` table changes, while the single-row lookup runs at once on the calling thread.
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

import com.valsato.cotf.canteen.bean.TeacherBean;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The adapter fields are declared without a type argument, so calling insert and handle on them
 * with TeacherBean values is unchecked; this annotation silences those warnings.
 */
@SuppressWarnings("unchecked")
public class TeacherDao_Impl implements TeacherDao {
  /**
   * The one database every method uses, both to open transactions and to run queries; the adapters
   * built in the constructor are bound to it as well.
   */
  private final RoomDatabase __db;

  /**
   * Upserts every column of a bean; both insertTeacher overloads share it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTeacherBean;

  /**
   * Deletes by the id column alone; every other field of the bean passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTeacherBean;

  /**
   * Used only by the single-bean updateTeacher, so a constraint conflict there fails the statement
   * instead of replacing rows.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTeacherBean;

  /**
   * Used only by the list updateTeacher; it differs from the adapter above only in its conflict
   * clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTeacherBean_1;

  /**
   * The adapters are created once here and reused for every call, so each write method only binds
   * values and runs a statement.
   */
  public TeacherDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTeacherBean = new EntityInsertionAdapter<TeacherBean>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used in bind below, so adding or
        // moving a column means changing both together. OR REPLACE deletes any existing row that
        // clashes on a unique or primary key before writing the new one, which lets insertTeacher
        // also act as an overwrite.
        return "INSERT OR REPLACE INTO `teacher`(`id`,`user_id`,`times_balance`,`school_id`,`create_at`,`create_by`,`update_at`,`update_by`,`status`,`photo`,`userName`,`department`,`roleType`,`roleTypeDesc`,`balance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TeacherBean value) {
        // Each reference field is checked so that a null value is stored as SQL NULL instead of
        // being handed to bindString.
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
        // Primitive int fields cannot be null, so they are bound directly; an unset field is
        // stored as 0.
        stmt.bindLong(3, value.times_balance);
        if (value.school_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.school_id);
        }
        if (value.create_at == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.create_at);
        }
        if (value.create_by == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.create_by);
        }
        if (value.update_at == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.update_at);
        }
        if (value.update_by == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.update_by);
        }
        stmt.bindLong(9, value.status);
        if (value.photo == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.photo);
        }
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
        stmt.bindLong(13, value.roleType);
        if (value.roleTypeDesc == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.roleTypeDesc);
        }
        // The float balance widens to double for binding and is narrowed back with getFloat on
        // read, so a stored value such as 12.5 comes back unchanged.
        stmt.bindDouble(15, value.balance);
      }
    };
    this.__deletionAdapterOfTeacherBean = new EntityDeletionOrUpdateAdapter<TeacherBean>(__db) {
      @Override
      public String createQuery() {
        // A bean whose id is null binds NULL here, and `id = NULL` is never true in SQL, so
        // nothing is deleted for it.
        return "DELETE FROM `teacher` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TeacherBean value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfTeacherBean = new EntityDeletionOrUpdateAdapter<TeacherBean>(__db) {
      @Override
      public String createQuery() {
        // There are 16 placeholders: 15 SET values followed by the WHERE key. Both the SET id and
        // the key come from the same field, so this statement cannot change a row's id. It only
        // rewrites the row that already has that id. Under OR ABORT a constraint violation throws,
        // and the surrounding transaction then ends without being marked successful.
        return "UPDATE OR ABORT `teacher` SET `id` = ?,`user_id` = ?,`times_balance` = ?,`school_id` = ?,`create_at` = ?,`create_by` = ?,`update_at` = ?,`update_by` = ?,`status` = ?,`photo` = ?,`userName` = ?,`department` = ?,`roleType` = ?,`roleTypeDesc` = ?,`balance` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TeacherBean value) {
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
        stmt.bindLong(3, value.times_balance);
        if (value.school_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.school_id);
        }
        if (value.create_at == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.create_at);
        }
        if (value.create_by == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.create_by);
        }
        if (value.update_at == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.update_at);
        }
        if (value.update_by == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.update_by);
        }
        stmt.bindLong(9, value.status);
        if (value.photo == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.photo);
        }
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
        stmt.bindLong(13, value.roleType);
        if (value.roleTypeDesc == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.roleTypeDesc);
        }
        stmt.bindDouble(15, value.balance);
        // Placeholder 16 is the WHERE key, bound from the same id as placeholder 1; a null id
        // matches no row, so the update changes nothing.
        if (value.id == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.id);
        }
      }
    };
    // Same SQL shape and binding as the single update, with the conflict clause as the only
    // difference.
    this.__updateAdapterOfTeacherBean_1 = new EntityDeletionOrUpdateAdapter<TeacherBean>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE, as the batch update declares: a row that holds one of the new unique values
        // is deleted first.
        return "UPDATE OR REPLACE `teacher` SET `id` = ?,`user_id` = ?,`times_balance` = ?,`school_id` = ?,`create_at` = ?,`create_by` = ?,`update_at` = ?,`update_by` = ?,`status` = ?,`photo` = ?,`userName` = ?,`department` = ?,`roleType` = ?,`roleTypeDesc` = ?,`balance` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TeacherBean value) {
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
        stmt.bindLong(3, value.times_balance);
        if (value.school_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.school_id);
        }
        if (value.create_at == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.create_at);
        }
        if (value.create_by == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.create_by);
        }
        if (value.update_at == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.update_at);
        }
        if (value.update_by == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.update_by);
        }
        stmt.bindLong(9, value.status);
        if (value.photo == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.photo);
        }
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
        stmt.bindLong(13, value.roleType);
        if (value.roleTypeDesc == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.roleTypeDesc);
        }
        stmt.bindDouble(15, value.balance);
        // As in the other update adapter, the last placeholder repeats the id as the row key.
        if (value.id == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.id);
        }
      }
    };
  }

  /**
   * If the insert throws, setTransactionSuccessful is skipped, and endTransaction in the finally
   * block then rolls the write back instead of committing it.
   */
  @Override
  public void insertTeacher(TeacherBean data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTeacherBean.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list goes through one transaction, so a failure on any element also rolls back the
   * elements written before it; an empty list commits nothing.
   */
  @Override
  public void insertTeacher(List<TeacherBean> data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTeacherBean.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A bean whose id matches no row leaves the table unchanged and does not throw.
   */
  @Override
  public void deleteTeacher(TeacherBean data) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfTeacherBean.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the delete once for each element, and all of those deletes commit or roll
   * back together.
   */
  @Override
  public void deleteTeacher(List<TeacherBean> data) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfTeacherBean.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Goes through the OR ABORT adapter, so a conflicting unique value makes this call throw with
   * nothing changed.
   */
  @Override
  public void updateTeacher(TeacherBean data) {
    __db.beginTransaction();
    try {
      __updateAdapterOfTeacherBean.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Goes through the OR REPLACE adapter. A one-element list can therefore delete a clashing row
   * where the single-bean overload would throw.
   */
  @Override
  public void updateTeacher(List<TeacherBean> data) {
    __db.beginTransaction();
    try {
      __updateAdapterOfTeacherBean_1.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Emits the full table as a list and emits again each time Room invalidates `teacher`, including
   * after any write method in this class.
   */
  @Override
  public Flowable<List<TeacherBean>> loadAllTeacher() {
    final String _sql = "SELECT * FROM teacher ";
    // The query takes no arguments, so the statement is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells Room which invalidations re-run the Callable; a change to any
    // other table does not trigger a new emission.
    return RxRoom.createFlowable(__db, new String[]{"teacher"}, new Callable<List<TeacherBean>>() {
      @Override
      public List<TeacherBean> call() throws Exception {
        // The same statement object is queried on every re-run, which is why it is bound once
        // outside the Callable and released only in finalize.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per run rather than once per row, so the
          // column order of SELECT * does not matter; a renamed or dropped column throws here.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
          final int _cursorIndexOfTimesBalance = _cursor.getColumnIndexOrThrow("times_balance");
          final int _cursorIndexOfSchoolId = _cursor.getColumnIndexOrThrow("school_id");
          final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("create_at");
          final int _cursorIndexOfCreateBy = _cursor.getColumnIndexOrThrow("create_by");
          final int _cursorIndexOfUpdateAt = _cursor.getColumnIndexOrThrow("update_at");
          final int _cursorIndexOfUpdateBy = _cursor.getColumnIndexOrThrow("update_by");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
          final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
          final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("department");
          final int _cursorIndexOfRoleType = _cursor.getColumnIndexOrThrow("roleType");
          final int _cursorIndexOfRoleTypeDesc = _cursor.getColumnIndexOrThrow("roleTypeDesc");
          final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
          // The row count is used only as the list's initial capacity; an empty table yields an
          // empty list, not null.
          final List<TeacherBean> _result = new ArrayList<TeacherBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TeacherBean _item;
            _item = new TeacherBean();
            _item.id = _cursor.getString(_cursorIndexOfId);
            _item.user_id = _cursor.getString(_cursorIndexOfUserId);
            // A NULL in an integer column is read back as 0, so it cannot be told apart from a
            // stored zero.
            _item.times_balance = _cursor.getInt(_cursorIndexOfTimesBalance);
            _item.school_id = _cursor.getString(_cursorIndexOfSchoolId);
            _item.create_at = _cursor.getString(_cursorIndexOfCreateAt);
            _item.create_by = _cursor.getString(_cursorIndexOfCreateBy);
            _item.update_at = _cursor.getString(_cursorIndexOfUpdateAt);
            _item.update_by = _cursor.getString(_cursorIndexOfUpdateBy);
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            _item.photo = _cursor.getString(_cursorIndexOfPhoto);
            _item.userName = _cursor.getString(_cursorIndexOfUserName);
            _item.department = _cursor.getString(_cursorIndexOfDepartment);
            _item.roleType = _cursor.getInt(_cursorIndexOfRoleType);
            _item.roleTypeDesc = _cursor.getString(_cursorIndexOfRoleTypeDesc);
            _item.balance = _cursor.getFloat(_cursorIndexOfBalance);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement must stay usable for the next
          // emission.
          _cursor.close();
        }
      }

      // The statement is returned to Room's pool only when this Callable is garbage collected,
      // because the Flowable may run the query any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs synchronously and returns the first matching row, or null if none matches; if several
   * rows share a user_id, which one comes first is not fixed by the query.
   */
  @Override
  public TeacherBean loadTeacherBean(String teaUserId) {
    // In SQLite `==` is equality. A null teaUserId binds NULL, which never compares equal, so that
    // case always returns null.
    final String _sql = "SELECT * FROM teacher WHERE user_id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (teaUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, teaUserId);
    }
    // The query runs on the calling thread, unlike the Flowable methods, where Room runs it on the
    // scheduler it uses.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfTimesBalance = _cursor.getColumnIndexOrThrow("times_balance");
      final int _cursorIndexOfSchoolId = _cursor.getColumnIndexOrThrow("school_id");
      final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("create_at");
      final int _cursorIndexOfCreateBy = _cursor.getColumnIndexOrThrow("create_by");
      final int _cursorIndexOfUpdateAt = _cursor.getColumnIndexOrThrow("update_at");
      final int _cursorIndexOfUpdateBy = _cursor.getColumnIndexOrThrow("update_by");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("department");
      final int _cursorIndexOfRoleType = _cursor.getColumnIndexOrThrow("roleType");
      final int _cursorIndexOfRoleTypeDesc = _cursor.getColumnIndexOrThrow("roleTypeDesc");
      final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
      final TeacherBean _result;
      // moveToFirst returns false on an empty result, which is what produces the null return
      // below.
      if(_cursor.moveToFirst()) {
        _result = new TeacherBean();
        _result.id = _cursor.getString(_cursorIndexOfId);
        _result.user_id = _cursor.getString(_cursorIndexOfUserId);
        _result.times_balance = _cursor.getInt(_cursorIndexOfTimesBalance);
        _result.school_id = _cursor.getString(_cursorIndexOfSchoolId);
        _result.create_at = _cursor.getString(_cursorIndexOfCreateAt);
        _result.create_by = _cursor.getString(_cursorIndexOfCreateBy);
        _result.update_at = _cursor.getString(_cursorIndexOfUpdateAt);
        _result.update_by = _cursor.getString(_cursorIndexOfUpdateBy);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.photo = _cursor.getString(_cursorIndexOfPhoto);
        _result.userName = _cursor.getString(_cursorIndexOfUserName);
        _result.department = _cursor.getString(_cursorIndexOfDepartment);
        _result.roleType = _cursor.getInt(_cursorIndexOfRoleType);
        _result.roleTypeDesc = _cursor.getString(_cursorIndexOfRoleTypeDesc);
        _result.balance = _cursor.getFloat(_cursorIndexOfBalance);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // This statement is used for one query only, so it is released together with the cursor
      // rather than in a finalize hook.
      _statement.release();
    }
  }

  /**
   * Returns a Flowable of every row whose user_id is in the given list, re-emitted whenever
   * `teacher` changes.
   */
  @Override
  public Flowable<List<TeacherBean>> loadTeacherBean(List<String> teaId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM teacher WHERE user_id in (");
    // The list size sets the placeholder count: for three ids the SQL becomes `... user_id in
    // (?,?,?)` and three bind slots are acquired. A null list throws here.
    final int _inputSize = teaId.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The IN list holds the only parameters, so the argument count equals the list size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Values are bound once, when this method is called, so later changes to the caller's list do
    // not affect queries that the Flowable re-runs.
    for (String _item : teaId) {
      // A null element binds NULL, which never matches in an IN list, so it adds no rows to the
      // result.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Re-runs the bound statement after each invalidation of `teacher`; the set of ids stays the
    // one bound above.
    return RxRoom.createFlowable(__db, new String[]{"teacher"}, new Callable<List<TeacherBean>>() {
      @Override
      public List<TeacherBean> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
          final int _cursorIndexOfTimesBalance = _cursor.getColumnIndexOrThrow("times_balance");
          final int _cursorIndexOfSchoolId = _cursor.getColumnIndexOrThrow("school_id");
          final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("create_at");
          final int _cursorIndexOfCreateBy = _cursor.getColumnIndexOrThrow("create_by");
          final int _cursorIndexOfUpdateAt = _cursor.getColumnIndexOrThrow("update_at");
          final int _cursorIndexOfUpdateBy = _cursor.getColumnIndexOrThrow("update_by");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
          final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
          final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("department");
          final int _cursorIndexOfRoleType = _cursor.getColumnIndexOrThrow("roleType");
          final int _cursorIndexOfRoleTypeDesc = _cursor.getColumnIndexOrThrow("roleTypeDesc");
          final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
          // Rows come back in the order SQLite returns them, not in the order of teaId, and a
          // user_id shared by several rows yields all of them.
          final List<TeacherBean> _result = new ArrayList<TeacherBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TeacherBean _item_1;
            _item_1 = new TeacherBean();
            _item_1.id = _cursor.getString(_cursorIndexOfId);
            _item_1.user_id = _cursor.getString(_cursorIndexOfUserId);
            _item_1.times_balance = _cursor.getInt(_cursorIndexOfTimesBalance);
            _item_1.school_id = _cursor.getString(_cursorIndexOfSchoolId);
            _item_1.create_at = _cursor.getString(_cursorIndexOfCreateAt);
            _item_1.create_by = _cursor.getString(_cursorIndexOfCreateBy);
            _item_1.update_at = _cursor.getString(_cursorIndexOfUpdateAt);
            _item_1.update_by = _cursor.getString(_cursorIndexOfUpdateBy);
            _item_1.status = _cursor.getInt(_cursorIndexOfStatus);
            _item_1.photo = _cursor.getString(_cursorIndexOfPhoto);
            _item_1.userName = _cursor.getString(_cursorIndexOfUserName);
            _item_1.department = _cursor.getString(_cursorIndexOfDepartment);
            _item_1.roleType = _cursor.getInt(_cursorIndexOfRoleType);
            _item_1.roleTypeDesc = _cursor.getString(_cursorIndexOfRoleTypeDesc);
            _item_1.balance = _cursor.getFloat(_cursorIndexOfBalance);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in loadAllTeacher, the bound statement is kept for re-runs and released only when the
      // Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
