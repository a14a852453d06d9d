/*
 * Defines the Room database for four entity tables stored in one file, and provides the migrations
 * that upgrade an existing file from schema 1 through 4. Each migration adds columns with NOT NULL
 * defaults, so existing rows get fixed placeholder values such as -999. initRoomDatabase registers
 * all the migrations so Room can chain them, for example 1→2→3→4, when opening an older file.
 */
package com.valsato.cotf.canteen.dao;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.annotation.NonNull;

import com.valsato.cotf.canteen.bean.CardBean;
import com.valsato.cotf.canteen.bean.RecordAccount;
import com.valsato.cotf.canteen.bean.ShopAccount;
import com.valsato.cotf.canteen.bean.TeacherBean;

/**
 * The version must equal the last migration's target (4). Raising it without adding a matching
 * Migration makes opening an older file fail.
 */
@Database(entities = {ShopAccount.class, TeacherBean.class, CardBean.class, RecordAccount.class}, version = 4, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    //更新数据库都是以“增量”的方式进行的，因此，每次更新都必须编写Migration类。
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing record rows get postState -999; the NOT NULL constraint needs a default for
            // rows already present.
            database.execSQL("ALTER TABLE " + TABLE_Record + " ADD COLUMN postState" + " INTEGER NOT NULL " + "DEFAULT " + "-999 ");
        }
    };
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing rows get periodType -1, and periodTypeName gets an empty string.
            database.execSQL("ALTER TABLE " + TABLE_Record + " ADD COLUMN periodType" + " INTEGER NOT NULL " + "DEFAULT " + "-1 ");
            database.execSQL("ALTER TABLE " + TABLE_Record + " ADD COLUMN periodTypeName" + " TEXT " +  "DEFAULT " + "\"\" ");
        }
    };
    //更新数据库都是以“增量”的方式进行的，因此，每次更新都必须编写Migration类。
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The teacher table gains balance, roleType and roleTypeDesc, filled with -999 or an
            // empty string on existing rows.
            database.execSQL("ALTER TABLE " + TABLE_Teacher + " ADD COLUMN balance" + " REAL NOT NULL " +"DEFAULT " + "-999 ");
            database.execSQL("ALTER TABLE " + TABLE_Teacher + " ADD COLUMN roleType" + " INTEGER NOT NULL "+"DEFAULT " + "-999 ");
            database.execSQL("ALTER TABLE " + TABLE_Teacher + " ADD COLUMN roleTypeDesc" + " TEXT "+"DEFAULT " + "\"\" ");

            // The account table gains the four columns that AccountDao_Impl binds and reads by
            // name. Without them, getColumnIndexOrThrow fails on a version-1 file.
            database.execSQL("ALTER TABLE " + TABLE_Account + " ADD COLUMN balance" + " REAL NOT NULL "+"DEFAULT " + "-999 ");
            database.execSQL("ALTER TABLE " + TABLE_Account + " ADD COLUMN shopRule" + " REAL NOT NULL "+"DEFAULT " + "-999 ");
            database.execSQL("ALTER TABLE " + TABLE_Account + " ADD COLUMN roleType" + " INTEGER NOT NULL "+"DEFAULT " + "-999 ");
            database.execSQL("ALTER TABLE " + TABLE_Account + " ADD COLUMN mealType" + " INTEGER NOT NULL "+"DEFAULT " + "-999 ");

            // After the migration chain, Room checks this table against the RecordAccount entity.
            // Column names, types, NOT NULL flags, the primary key and the unique index on id must
            // match it, or opening fails. IF NOT EXISTS leaves an existing record table untouched.
            database.execSQL(CREATE_TABLE_START_SQL+ TABLE_Record
                    +" ( "
                    +" id"+CREATE_TABLE_PRIMIRY_SQL
                    +" accountNumb TEXT default \"\" "+" ,"
                    +" userId TEXT default \"\" "+" ,"
                    +" cardNum TEXT default \"\" "+" ,"
                    +" userName TEXT default \"\" "+" ,"
                    +" department TEXT default \"\" "+" ,"
                    +" shopBefore REAL NOT NULL "+"DEFAULT " + "-999" +" ,"
                    +" shopAfter REAL NOT NULL "+"DEFAULT " + "-999"+" ,"
                    +" shopRule REAL NOT NULL "+"DEFAULT " + "-999"+" ,"
                    +" mealType INTEGER NOT NULL "+"DEFAULT " + "-999"+" ,"
                    +" roleType INTEGER NOT NULL "+"DEFAULT " + "-999"+" ,"
                    +" roleTypeDesc TEXT default \"\" "+" ,"
                    +" time TEXT default \"\" "+" ,"
                    +" swipeTime INTEGER NOT NULL "+"DEFAULT " + "0" +" )"
            );
            // The index name and its unique flag must match what the RecordAccount entity
            // declares, or Room's schema check rejects the table.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_record_id` ON " + TABLE_Record + " (`id`)");
        }
    };

    // File name of the on-disk database; changing it opens a new, empty database instead of
    // migrating the old one.
    private static final String database_name="shop_table.db";

    // Each call builds a new database instance. No destructive fallback is set, so a version gap
    // with no migration path fails instead of wiping data.
    public static AppDatabase initRoomDatabase(Context context){
        return  Room.databaseBuilder(context.getApplicationContext(),
                AppDatabase.class,
                database_name)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                .build();

    }

    public abstract AccountDao accountDao();
    public abstract TeacherDao teacherDao();
    public abstract CardDao cardDao();
    public abstract LocalRecordDao localRecordDao();
    // Completes an "id" column definition, including its trailing comma, in the CREATE TABLE built
    // above.
    private static final String CREATE_TABLE_PRIMIRY_SQL  = " INTEGER primary key autoincrement NOT NULL,";
    private static final String CREATE_TABLE_START_SQL  = "CREATE TABLE IF NOT EXISTS ";

    // These table names are compile-time constants, so the Migration fields declared earlier can
    // use them. They must match the entities' table names.
    private static final String TABLE_Account="account";
    private static final String TABLE_Teacher="teacher";
    private static final String TABLE_Card="card";
    private static final String TABLE_Record="record";
}
