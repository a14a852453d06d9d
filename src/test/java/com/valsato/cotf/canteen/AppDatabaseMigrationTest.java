package com.valsato.cotf.canteen;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsato.cotf.canteen.bean.CardBean;
import com.valsato.cotf.canteen.bean.RecordAccount;
import com.valsato.cotf.canteen.bean.TeacherBean;
import com.valsato.cotf.canteen.dao.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseMigrationTest {

    @Test
    public void version1FileMigratesToVersion4() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("shop_table.db"), null);
        old.execSQL("CREATE TABLE `account` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `cardNum` TEXT, `timesChange` INTEGER NOT NULL, `time` TEXT NOT NULL, `photo` TEXT, `swipeTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE UNIQUE INDEX `index_account_id` ON `account` (`id`)");
        old.execSQL("CREATE TABLE `teacher` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `times_balance` INTEGER NOT NULL, `school_id` TEXT, `create_at` TEXT, `create_by` TEXT, `update_at` TEXT, `update_by` TEXT, `status` INTEGER NOT NULL, `photo` TEXT, `userName` TEXT, `department` TEXT, PRIMARY KEY(`id`))");
        old.execSQL("CREATE UNIQUE INDEX `index_teacher_user_id` ON `teacher` (`user_id`)");
        old.execSQL("CREATE TABLE `card` (`id` TEXT NOT NULL, `user_id` TEXT, `cardNO` TEXT, `school_id` TEXT, `expireTime` TEXT, `create_at` TEXT, `create_by` TEXT, `update_at` TEXT, `update_by` TEXT, `status` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE UNIQUE INDEX `index_card_cardNO` ON `card` (`cardNO`)");
        old.execSQL("INSERT INTO account (id, userId, cardNum, timesChange, time, swipeTime) VALUES ('a1', 'u1', 'c1', 1, '2019-05-01 08:00:00', 1556668800000)");
        old.execSQL("INSERT INTO teacher (id, user_id, times_balance, status, userName) VALUES ('t1', 'u1', 7, 1, 'Li')");
        old.execSQL("INSERT INTO card (id, user_id, cardNO, status) VALUES ('k1', 'u1', 'c1', 1)");
        old.setVersion(1);
        old.close();

        AppDatabase database = BaseApplication.getInstance().getAppDatabase();
        Single.fromCallable(() -> {
            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            assertEquals(4, db.getVersion());
            try (Cursor account = db.query("SELECT userId, balance, shopRule, roleType, mealType FROM account")) {
                account.moveToFirst();
                assertEquals("u1", account.getString(0));
                assertEquals(-999f, account.getFloat(1), 0f);
                assertEquals(-999f, account.getFloat(2), 0f);
                assertEquals(-999, account.getInt(3));
                assertEquals(-999, account.getInt(4));
            }
            TeacherBean teacher = database.teacherDao().loadTeacherBean("u1");
            assertEquals("Li", teacher.userName);
            assertEquals(-999f, teacher.balance, 0f);
            assertEquals(-999, teacher.roleType);
            assertEquals("", teacher.roleTypeDesc);
            assertEquals("u1", database.cardDao().loadCardBean("c1").user_id);

            RecordAccount record = new RecordAccount();
            record.accountNumb = "r1";
            record.periodTypeName = "lunch";
            database.localRecordDao().insertRecord(record);
            List<RecordAccount> records = database.localRecordDao().queryRecordAll();
            assertEquals(1, records.size());
            assertEquals("lunch", records.get(0).periodTypeName);

            // A batch update that gives a card the number, or a user the user id, of another row
            // replaces that row, as the batch updates declare.
            CardBean card = database.cardDao().loadCardBean("c1");
            card.id = "k2";
            card.cardNO = "c2";
            database.cardDao().insertCard(card);
            card.cardNO = "c1";
            database.cardDao().updateCard(Collections.singletonList(card));
            assertEquals("k2", database.cardDao().loadCardBean("c1").id);
            assertEquals(1, database.cardDao().loadAllCard().size());
            teacher.id = "t2";
            teacher.user_id = "u2";
            database.teacherDao().insertTeacher(teacher);
            teacher.user_id = "u1";
            database.teacherDao().updateTeacher(Collections.singletonList(teacher));
            assertEquals("t2", database.teacherDao().loadTeacherBean("u1").id);
            assertNull(database.teacherDao().loadTeacherBean("u2"));
            database.close();
            return true;
        }).subscribeOn(Schedulers.io()).blockingGet();
    }
}
