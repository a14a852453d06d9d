/*
 * Builds the Room-backed SQLite database for the canteen: four tables (account, teacher, card,
 * record) and four lazily created DAO objects that all share this instance. createOpenHelper gives
 * a RoomOpenHelper delegate schema version 4 and the callbacks that create, drop and validate
 * those tables, then passes that callback to the SQLite helper factory from the builder's
 * configuration. createInvalidationTracker names the same four tables so observers learn when they
 * change. clearAllTables empties every table in one transaction, then checkpoints the write-ahead
 * log and compacts the file.
 */
package com.valsato.cotf.canteen.dao;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile so the unlocked null check in its accessor sees an instance fully
   * built by another thread; once set, the same object is returned on every later call.
   */
  private volatile TeacherDao _teacherDao;

  private volatile AccountDao _accountDao;

  private volatile CardDao _cardDao;

  private volatile LocalRecordDao _localRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The helper compares the first hash with the identity_hash row that createAllTables writes,
    // so the table SQL, that row and this argument have to change together or opening the database
    // fails.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the TableInfo built in
        // validateMigration, otherwise a migrated database fails the check while a freshly created
        // one passes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `account` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `cardNum` TEXT, `timesChange` INTEGER NOT NULL, `time` TEXT NOT NULL, `photo` TEXT, `swipeTime` INTEGER NOT NULL, `balance` REAL NOT NULL, `shopRule` REAL NOT NULL, `roleType` INTEGER NOT NULL, `mealType` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The primary key is already unique, but validateMigration expects an index with exactly
        // this name, so it cannot be dropped here alone.
        _db.execSQL("CREATE UNIQUE INDEX `index_account_id` ON `account` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `teacher` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `times_balance` INTEGER NOT NULL, `school_id` TEXT, `create_at` TEXT, `create_by` TEXT, `update_at` TEXT, `update_by` TEXT, `status` INTEGER NOT NULL, `photo` TEXT, `userName` TEXT, `department` TEXT, `roleType` INTEGER NOT NULL, `roleTypeDesc` TEXT, `balance` REAL NOT NULL, PRIMARY KEY(`id`))");
        // Rows are keyed by id, yet user_id is unique too: a second teacher row carrying an
        // existing user_id violates this index even when its id is new.
        _db.execSQL("CREATE UNIQUE INDEX `index_teacher_user_id` ON `teacher` (`user_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `card` (`id` TEXT NOT NULL, `user_id` TEXT, `cardNO` TEXT, `school_id` TEXT, `expireTime` TEXT, `create_at` TEXT, `create_by` TEXT, `update_at` TEXT, `update_by` TEXT, `status` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // cardNO may be NULL, and SQLite lets several NULL values sit under a unique index; two
        // equal non-null numbers clash, and CardDao's REPLACE inserts then delete the older row.
        _db.execSQL("CREATE UNIQUE INDEX `index_card_cardNO` ON `card` (`cardNO`)");
        // AUTOINCREMENT makes SQLite hand out ever larger ids and never reuse one from a deleted
        // record row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accountNumb` TEXT, `userId` TEXT, `cardNum` TEXT, `shopBefore` REAL NOT NULL, `shopAfter` REAL NOT NULL, `shopRule` REAL NOT NULL, `periodType` INTEGER NOT NULL, `periodTypeName` TEXT, `roleType` INTEGER NOT NULL, `userName` TEXT, `department` TEXT, `roleTypeDesc` TEXT, `time` TEXT, `swipeTime` INTEGER NOT NULL, `mealType` INTEGER NOT NULL, `postState` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_record_id` ON `record` (`id`)");
        // The fixed key 42 with INSERT OR REPLACE keeps exactly one identity row, overwritten each
        // time the tables are created.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8a4560ceca396cf69a59aacb98010e1f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called when the schema has to be rebuilt from scratch; room_master_table is not dropped
        // because createAllTables recreates it only if missing and overwrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `account`");
        _db.execSQL("DROP TABLE IF EXISTS `teacher`");
        _db.execSQL("DROP TABLE IF EXISTS `card`");
        _db.execSQL("DROP TABLE IF EXISTS `record`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added on the database builder and is null when none were
        // added, hence the check before the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker prepared before user callbacks
        // run, so a callback can already query through this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected shape of each table is built by hand and compared with TableInfo.read on
        // the live file; the last Column argument is the position in the primary key, 1 for id and
        // 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsAccount = new HashMap<String, TableInfo.Column>(11);
        _columnsAccount.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsAccount.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
        _columnsAccount.put("cardNum", new TableInfo.Column("cardNum", "TEXT", false, 0));
        _columnsAccount.put("timesChange", new TableInfo.Column("timesChange", "INTEGER", true, 0));
        _columnsAccount.put("time", new TableInfo.Column("time", "TEXT", true, 0));
        _columnsAccount.put("photo", new TableInfo.Column("photo", "TEXT", false, 0));
        _columnsAccount.put("swipeTime", new TableInfo.Column("swipeTime", "INTEGER", true, 0));
        _columnsAccount.put("balance", new TableInfo.Column("balance", "REAL", true, 0));
        _columnsAccount.put("shopRule", new TableInfo.Column("shopRule", "REAL", true, 0));
        _columnsAccount.put("roleType", new TableInfo.Column("roleType", "INTEGER", true, 0));
        _columnsAccount.put("mealType", new TableInfo.Column("mealType", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccount = new HashSet<TableInfo.Index>(1);
        _indicesAccount.add(new TableInfo.Index("index_account_id", true, Arrays.asList("id")));
        final TableInfo _infoAccount = new TableInfo("account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
        final TableInfo _existingAccount = TableInfo.read(_db, "account");
        // Any difference in columns, types, nullability or indices throws, and the message prints
        // the expected and found shapes side by side to show which part differs.
        if (! _infoAccount.equals(_existingAccount)) {
          throw new IllegalStateException("Migration didn't properly handle account(com.valsato.cotf.canteen.bean.ShopAccount).\n"
                  + " Expected:\n" + _infoAccount + "\n"
                  + " Found:\n" + _existingAccount);
        }
        final HashMap<String, TableInfo.Column> _columnsTeacher = new HashMap<String, TableInfo.Column>(15);
        _columnsTeacher.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTeacher.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0));
        _columnsTeacher.put("times_balance", new TableInfo.Column("times_balance", "INTEGER", true, 0));
        _columnsTeacher.put("school_id", new TableInfo.Column("school_id", "TEXT", false, 0));
        _columnsTeacher.put("create_at", new TableInfo.Column("create_at", "TEXT", false, 0));
        _columnsTeacher.put("create_by", new TableInfo.Column("create_by", "TEXT", false, 0));
        _columnsTeacher.put("update_at", new TableInfo.Column("update_at", "TEXT", false, 0));
        _columnsTeacher.put("update_by", new TableInfo.Column("update_by", "TEXT", false, 0));
        _columnsTeacher.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsTeacher.put("photo", new TableInfo.Column("photo", "TEXT", false, 0));
        _columnsTeacher.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsTeacher.put("department", new TableInfo.Column("department", "TEXT", false, 0));
        _columnsTeacher.put("roleType", new TableInfo.Column("roleType", "INTEGER", true, 0));
        _columnsTeacher.put("roleTypeDesc", new TableInfo.Column("roleTypeDesc", "TEXT", false, 0));
        _columnsTeacher.put("balance", new TableInfo.Column("balance", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeacher = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeacher = new HashSet<TableInfo.Index>(1);
        _indicesTeacher.add(new TableInfo.Index("index_teacher_user_id", true, Arrays.asList("user_id")));
        final TableInfo _infoTeacher = new TableInfo("teacher", _columnsTeacher, _foreignKeysTeacher, _indicesTeacher);
        final TableInfo _existingTeacher = TableInfo.read(_db, "teacher");
        if (! _infoTeacher.equals(_existingTeacher)) {
          throw new IllegalStateException("Migration didn't properly handle teacher(com.valsato.cotf.canteen.bean.TeacherBean).\n"
                  + " Expected:\n" + _infoTeacher + "\n"
                  + " Found:\n" + _existingTeacher);
        }
        final HashMap<String, TableInfo.Column> _columnsCard = new HashMap<String, TableInfo.Column>(10);
        _columnsCard.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsCard.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsCard.put("cardNO", new TableInfo.Column("cardNO", "TEXT", false, 0));
        _columnsCard.put("school_id", new TableInfo.Column("school_id", "TEXT", false, 0));
        _columnsCard.put("expireTime", new TableInfo.Column("expireTime", "TEXT", false, 0));
        _columnsCard.put("create_at", new TableInfo.Column("create_at", "TEXT", false, 0));
        _columnsCard.put("create_by", new TableInfo.Column("create_by", "TEXT", false, 0));
        _columnsCard.put("update_at", new TableInfo.Column("update_at", "TEXT", false, 0));
        _columnsCard.put("update_by", new TableInfo.Column("update_by", "TEXT", false, 0));
        _columnsCard.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCard = new HashSet<TableInfo.Index>(1);
        _indicesCard.add(new TableInfo.Index("index_card_cardNO", true, Arrays.asList("cardNO")));
        final TableInfo _infoCard = new TableInfo("card", _columnsCard, _foreignKeysCard, _indicesCard);
        final TableInfo _existingCard = TableInfo.read(_db, "card");
        if (! _infoCard.equals(_existingCard)) {
          throw new IllegalStateException("Migration didn't properly handle card(com.valsato.cotf.canteen.bean.CardBean).\n"
                  + " Expected:\n" + _infoCard + "\n"
                  + " Found:\n" + _existingCard);
        }
        // AUTOINCREMENT is not part of the column description read back, so only the INTEGER type,
        // NOT NULL and key position of record.id are checked.
        final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(17);
        _columnsRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRecord.put("accountNumb", new TableInfo.Column("accountNumb", "TEXT", false, 0));
        _columnsRecord.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsRecord.put("cardNum", new TableInfo.Column("cardNum", "TEXT", false, 0));
        _columnsRecord.put("shopBefore", new TableInfo.Column("shopBefore", "REAL", true, 0));
        _columnsRecord.put("shopAfter", new TableInfo.Column("shopAfter", "REAL", true, 0));
        _columnsRecord.put("shopRule", new TableInfo.Column("shopRule", "REAL", true, 0));
        _columnsRecord.put("periodType", new TableInfo.Column("periodType", "INTEGER", true, 0));
        _columnsRecord.put("periodTypeName", new TableInfo.Column("periodTypeName", "TEXT", false, 0));
        _columnsRecord.put("roleType", new TableInfo.Column("roleType", "INTEGER", true, 0));
        _columnsRecord.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsRecord.put("department", new TableInfo.Column("department", "TEXT", false, 0));
        _columnsRecord.put("roleTypeDesc", new TableInfo.Column("roleTypeDesc", "TEXT", false, 0));
        _columnsRecord.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsRecord.put("swipeTime", new TableInfo.Column("swipeTime", "INTEGER", true, 0));
        _columnsRecord.put("mealType", new TableInfo.Column("mealType", "INTEGER", true, 0));
        _columnsRecord.put("postState", new TableInfo.Column("postState", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(1);
        _indicesRecord.add(new TableInfo.Index("index_record_id", true, Arrays.asList("id")));
        final TableInfo _infoRecord = new TableInfo("record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final TableInfo _existingRecord = TableInfo.read(_db, "record");
        if (! _infoRecord.equals(_existingRecord)) {
          throw new IllegalStateException("Migration didn't properly handle record(com.valsato.cotf.canteen.bean.RecordAccount).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
      }
    }, "8a4560ceca396cf69a59aacb98010e1f", "0be048cb63c98530d6ff0ce32ce650fd");
    // The concrete SQLite helper comes from the factory on the configuration; it receives only the
    // context, the file name and the Room callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables created above; a table left out would change without
    // notifying observers of its queries.
    return new InvalidationTracker(this, "account","teacher","card","record");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because emptying and vacuuming can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes share one transaction, so either every table is emptied or, if one
      // throws, none of them is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `account`");
      _db.execSQL("DELETE FROM `teacher`");
      _db.execSQL("DELETE FROM `card`");
      _db.execSQL("DELETE FROM `record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, even after a failed delete: the full checkpoint copies the log into
      // the main file, and VACUUM runs only when no outer transaction is still open, since SQLite
      // refuses to vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TeacherDao teacherDao() {
    // Double-checked locking: the fast path reads the volatile field with no lock, and the
    // synchronized block checks again so two threads cannot each build a TeacherDao_Impl.
    if (_teacherDao != null) {
      return _teacherDao;
    } else {
      synchronized(this) {
        if(_teacherDao == null) {
          _teacherDao = new TeacherDao_Impl(this);
        }
        return _teacherDao;
      }
    }
  }

  @Override
  public AccountDao accountDao() {
    // Uses the same lock on this instance as the other accessors, so at most one DAO of any kind
    // is being built at a time.
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDao_Impl(this);
        }
        return _accountDao;
      }
    }
  }

  @Override
  public CardDao cardDao() {
    // Returns the single CardDao_Impl shared by every caller once it exists.
    if (_cardDao != null) {
      return _cardDao;
    } else {
      synchronized(this) {
        if(_cardDao == null) {
          _cardDao = new CardDao_Impl(this);
        }
        return _cardDao;
      }
    }
  }

  @Override
  public LocalRecordDao localRecordDao() {
    // Record DAO creation follows the same locked null check; it is built only on first use.
    if (_localRecordDao != null) {
      return _localRecordDao;
    } else {
      synchronized(this) {
        if(_localRecordDao == null) {
          _localRecordDao = new LocalRecordDao_Impl(this);
        }
        return _localRecordDao;
      }
    }
  }
}
