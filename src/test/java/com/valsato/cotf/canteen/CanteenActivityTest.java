package com.valsato.cotf.canteen;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.valsato.cotf.canteen.bean.CardBean;
import com.valsato.cotf.canteen.bean.RecordAccount;
import com.valsato.cotf.canteen.bean.RuleBean;
import com.valsato.cotf.canteen.bean.TeacherBean;
import com.valsato.cotf.canteen.dao.AppDatabase;
import com.valsato.cotf.canteen.util.MD5Util;
import com.valsato.cotf.canteen.util.SPUtils;
import com.valsato.cotf.updatelib.FileUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CanteenActivityTest {

    @Rule
    public final SyncFixture net = new SyncFixture();

    private ActivityController<CanteenActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startOpensHomeScreen() {
        ActivityController<CanteenActivity> controller = AndroidHost.launchCanteen();

        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertNotNull(BaseApplication.getInstance().getAppDatabase());
        View home = controller.get().findViewById(R.id.constraint_root);
        assertNotNull(home);
        assertTrue(home.isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void startSyncsUsersCardsAndRuleAndPrunesOldLogsAndRecords() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SPUtils.getInstance(app).put("SP_DEVICE_SERVER_INFO_KEY", "{\"deviceVersion\":\"13.03\",\"saveTime\":2}");
        File dir = new File(FileUtil.getSystemDownloadDirectory());
        String lastMonth = new SimpleDateFormat("yyyyMMdd").format(monthsAgo(1));
        File oldLog = touch(dir, "log-20000101.txt");
        File newLog = touch(dir, "log-" + lastMonth + ".txt");
        File notLog = touch(dir, "notes-20000101.txt");
        AppDatabase db = BaseApplication.getInstance().getAppDatabase();
        AndroidHost.offMain(() -> {
            db.localRecordDao().insertRecord(record("flow-3-months", monthsAgo(3).getTime()));
            db.localRecordDao().insertRecord(record("flow-1-month", monthsAgo(1).getTime()));
            return null;
        });

        // A user's photo that can't be had leaves no file behind that would pass for it later.
        String photoUrl = net.server.url("/canteen-ws/missing-photo.png").toString();
        net.json("sync/download/account", "{\"code\":200,\"data\":{\"systemTime\":1700000000000,\"accountList\":[{\"id\":\"s1\","
                + "\"userId\":\"u-sync-1\",\"userName\":\"Sync One\",\"roleType\":1,\"balance\":40.5,\"status\":1,\"photo\":\"" + photoUrl + "\"}]}}");
        File photo = new File(FileUtil.getSystemFullPathWithFileName("Teacher_Photo"), MD5Util.hexdigest(photoUrl));

        controller = AndroidHost.launchCanteen();
        net.until("shop rule stored", () -> !SPUtils.getInstance(app).getString("SP_SERVER_SHOP_RULE_KEY").isEmpty());
        net.advanceUntil("user and card stored", 1, TimeUnit.SECONDS, () -> AndroidHost.offMain(() ->
                db.teacherDao().loadTeacherBean("u-sync-1") != null && db.cardDao().loadCardBean("77001") != null));
        net.until("old log and record pruned", () -> !oldLog.exists()
                && AndroidHost.offMain(() -> db.localRecordDao().queryRecordAll()).size() == 1);

        RuleBean rule = new Gson().fromJson(SPUtils.getInstance(app).getString("SP_SERVER_SHOP_RULE_KEY"), RuleBean.class);
        assertEquals("Lunch", rule.getPeriodList().get(0).getTypeDesc());
        TeacherBean user = AndroidHost.offMain(() -> db.teacherDao().loadTeacherBean("u-sync-1"));
        assertEquals("Sync One", user.userName);
        assertEquals(40.5f, user.balance, 0.001);
        CardBean card = AndroidHost.offMain(() -> db.cardDao().loadCardBean("77001"));
        assertEquals("u-sync-1", card.user_id);
        assertEquals("53083adf8e6a88e440e58cb928a95bf8c58388e3",
                SyncFixture.form(net.last("sync/download/account"), "schoolId"));
        List<RecordAccount> left = AndroidHost.offMain(() -> db.localRecordDao().queryRecordAll());
        assertEquals("flow-1-month", left.get(0).accountNumb);
        assertTrue(newLog.exists());
        assertTrue(notLog.exists());
        assertFalse(oldLog.exists());
        net.until("photo asked for and no file kept", () -> !net.requests("missing-photo.png").isEmpty() && !photo.exists());
    }

    private static Date monthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTime();
    }

    private static RecordAccount record(String flowId, long swipeTime) {
        RecordAccount record = new RecordAccount();
        record.accountNumb = flowId;
        record.swipeTime = swipeTime;
        return record;
    }

    private static File touch(File dir, String name) throws Exception {
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }
}
