package com.valsato.cotf.canteen;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsato.cotf.canteen.base.Constants;
import com.valsato.cotf.canteen.bean.Bean;
import com.valsato.cotf.canteen.bean.CardBean;
import com.valsato.cotf.canteen.bean.EventCardSecondBean;
import com.valsato.cotf.canteen.bean.RecordAccount;
import com.valsato.cotf.canteen.bean.ShopAccount;
import com.valsato.cotf.canteen.bean.TeacherBean;
import com.valsato.cotf.canteen.dao.AppDatabase;
import com.valsato.cotf.canteen.util.MD5Util;
import com.valsato.cotf.canteen.util.SPUtils;
import com.valsato.cotf.updatelib.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.args.ClientType;
import redis.clients.jedis.params.ClientKillParams;

import static com.valsato.cotf.canteen.AndroidHost.idle;
import static com.valsato.cotf.canteen.AndroidHost.readyLastSpeaker;
import static com.valsato.cotf.canteen.AndroidHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card swipes on CanteenActivity and the shop rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CardSwipeTest {

    private static final String HASH = "canteen-nhsyxx";
    private static final long DAY = 24 * 3600 * 1000L;

    private final List<Bean> beans = new CopyOnWriteArrayList<>();
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private volatile int uploadCode = 200;
    private MockWebServer server;
    private String rootUrl;
    private ActivityController<?> controller;
    private CanteenActivity activity;
    private TextView toast;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("sync/upload/fundflow")) {
                    uploads.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("{\"code\":" + uploadCode + "}");
                }
                if (request.getPath().equals("/slow-photo.png")) {
                    return new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS).setBody(new Buffer().write(png()));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        rootUrl = Constants.Server_Param.ROOT_URL;
        Constants.Server_Param.ROOT_URL = server.url("/canteen-ws/").toString();
        redis(j -> j.hdel(HASH, fields()));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
        redis(j -> j.hdel(HASH, fields()));
        Constants.Server_Param.ROOT_URL = rootUrl;
        server.shutdown();
    }

    @Subscribe
    public void onCard(EventCardSecondBean event) {
        beans.add(event.getBean());
    }

    @Test
    public void swipeChargesRecordsShowsSpeaksAndUploads() throws Exception {
        setRule(rule(period(2, around(), 10, 0)));
        user("tsw-u1", 1, 1, 50f);
        card("5a1c", "tsw-u1", 1);
        launch();

        keys(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_ENTER);

        // well before the 5 s startup upload: the swipe itself uploads
        AndroidHost.until("account uploaded and deleted", 3_000, () -> !uploads.isEmpty() && db(d -> d.accountDao().loadShopAccount()).isEmpty());
        List<Map<String, Object>> sent = sentAccounts(uploads.get(0));
        assertEquals(1, sent.size());
        assertEquals("tsw-u1", sent.get(0).get("userId"));
        assertEquals("5a1c", sent.get(0).get("cardNum"));
        RecordAccount record = onlyRecord();
        assertEquals(sent.get(0).get("id"), record.accountNumb);
        assertEquals(6f, record.shopRule, 0.001);
        assertEquals(50f, record.shopBefore, 0.001);
        assertEquals(44f, record.shopAfter, 0.001);
        assertEquals(2, record.periodType);
        assertEquals("T2", record.periodTypeName);

        assertTrue(activity.fragmentCardSecond.isVisible());
        assertFalse(activity.fragmentHomeSecond.isVisible());
        assertEquals("  Name tsw-u1", cardText(R.id.text_card_NAME));
        assertEquals("44.00", cardText(R.id.text_remaining_times));
        assertEquals(activity.getString(R.string.card_success), cardText(R.id.text_card_state));
        // The card screen's engine, made as the swipe opened it, speaks the result once it is ready.
        assertEquals(activity.getString(R.string.card_success), shadowOf(readyLastSpeaker()).getLastSpokenText());

        // A photo that arrives after the next holder is shown stays off that holder's screen.
        String photo = server.url("/slow-photo.png").toString();
        user("tsw-u2", 1, 1, 50f, photo);
        card("tsw-card2", "tsw-u2", 1);
        swipe("tsw-card2");
        swipe("5a1c");
        File cached = new File(FileUtil.getSystemFullPathWithFileName("Teacher_Photo"), MD5Util.hexdigest(photo));
        AndroidHost.until("photo downloaded", 10_000, cached::exists);
        ImageView image = activity.fragmentCardSecond.getView().findViewById(R.id.image_photo);
        assertEquals(R.drawable.default_photo, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusalsEachGiveTheirOwnMessage() throws Exception {
        setRule(rule(period(2, around(), 10, 0)));
        user("tsw-u2", 1, 1, 50f);
        card("tsw-frozen", "tsw-u2", 2);
        card("tsw-unbound", "tsw-ghost", 1);
        user("tsw-u3", 0, 1, 50f);
        card("tsw-deleted", "tsw-u3", 1);
        user("tsw-u4", 1, 1, 5.99f);
        card("tsw-poor", "tsw-u4", 1);
        launch();
        TextToSpeech speaker = readyLastSpeaker();

        keys(KeyEvent.KEYCODE_ENTER);
        assertToast(R.string.card_error);
        keys(KeyEvent.KEYCODE_1);
        assertToast(R.string.card_quick);
        swipeExpectingToast("tsw-unknown", R.string.card_invalid);
        swipeExpectingToast("tsw-frozen", R.string.card_abnormal);
        swipeExpectingToast("tsw-unbound", R.string.card_unBind);
        swipeExpectingToast("tsw-deleted", R.string.card_user_deleted);

        assertEquals(Bean.Account_Status.Error_Times, swipe("tsw-poor").getStatus());
        assertEquals(View.VISIBLE, activity.fragmentCardSecond.getView().findViewById(R.id.text_toast_No_time).getVisibility());
        assertEquals(activity.getString(R.string.card_error), cardText(R.id.text_card_state));

        SPUtils.getInstance(activity).put("SP_SERVER_SHOP_RULE_KEY", "");
        swipeExpectingToast("tsw-poor", R.string.toast_no_rule);

        assertEquals(Arrays.asList(activity.getString(R.string.card_quick), activity.getString(R.string.card_invalid),
                activity.getString(R.string.card_abnormal), activity.getString(R.string.card_unBind),
                activity.getString(R.string.card_user_deleted)), shadowOf(speaker).getSpokenTextList());
        assertEquals(1, beans.size());
        assertTrue(db(d -> d.accountDao().loadShopAccount()).isEmpty());
        assertTrue(db(d -> d.localRecordDao().queryRecordAll()).isEmpty());
    }

    @Test
    public void samePeriodAgainOffersChoiceAndOutChargesFullPrice() throws Exception {
        setRule(rule(period(2, around(), 10, 1)));
        user("tsw-u1", 1, 1, 50f);
        card("5a1c", "tsw-u1", 1);
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).put("tsw-u1-2", System.currentTimeMillis());
        launch();

        keys(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_ENTER);
        AndroidHost.until("first card screen", 10_000, () -> beans.size() == 1);
        assertEquals(Bean.Account_Status.Date_Same, beans.get(0).getStatus());
        idle();
        View select = activity.fragmentCardSecond.getView().findViewById(R.id.constraint_swipe_select);
        assertEquals(View.VISIBLE, select.getVisibility());
        assertTrue(db(d -> d.localRecordDao().queryRecordAll()).isEmpty());

        touch(activity.fragmentCardSecond.getView().findViewById(R.id.btn_select_out));
        AndroidHost.until("second card screen", 10_000, () -> beans.size() == 2);
        assertEquals(Bean.Account_Status.Success, beans.get(1).getStatus());
        RecordAccount record = onlyRecord();
        assertEquals(10f, record.shopRule, 0.001);
        assertEquals(1, record.mealType);
        assertEquals(40f, record.shopAfter, 0.001);
        assertEquals(View.GONE, select.getVisibility());
        assertEquals("40.00", cardText(R.id.text_remaining_times));
    }

    @Test
    public void touchOpensCardScreenAndItReturnsHomeAfterFifteenMinutes() {
        launch();
        touchHome();
        assertTrue(activity.fragmentCardSecond.isVisible());
        assertFalse(activity.fragmentHomeSecond.isVisible());

        shadowOf(Looper.getMainLooper()).idleFor(15 * 60 - 1, TimeUnit.SECONDS);
        assertTrue(activity.fragmentCardSecond.isVisible());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(activity.fragmentHomeSecond.isVisible());
        assertFalse(activity.fragmentCardSecond.isVisible());

        // Holding the home screen is a long click, which HomeFragment takes to end the app; a
        // stand-in listener takes it here.
        View root = activity.findViewById(R.id.constraint_root);
        assertSame(activity.fragmentHomeSecond, shadowOf(root).getOnLongClickListener());
        List<View> held = new ArrayList<>();
        root.setOnLongClickListener(held::add);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, held.size());
    }

    @Test
    public void redisTimeMakesDateSameAndSwipePushesItsTime() throws Exception {
        setRule(rule(period(2, around(), 10, 1)));
        user("tsw-u1", 1, 1, 50f);
        card("tsw-card1", "tsw-u1", 1);
        redis(j -> j.hset(HASH, "tsw-u1-2", String.valueOf(System.currentTimeMillis())));
        launch();

        assertEquals(Bean.Account_Status.Date_Same, swipe("tsw-card1").getStatus());
        idle();
        touch(activity.fragmentCardSecond.getView().findViewById(R.id.btn_select_inner));
        AndroidHost.until("second card screen", 10_000, () -> beans.size() == 2);
        assertEquals(Bean.Account_Status.Success, beans.get(1).getStatus());
        RecordAccount record = onlyRecord();
        assertEquals(6f, record.shopRule, 0.001);
        assertEquals(String.valueOf(record.swipeTime), redis(j -> j.hget(HASH, "tsw-u1-2")));
        assertEquals(record.swipeTime, SPUtils.getInstance(activity).getLong("tsw-u1-2"));

        // A lookup on a connection that Redis dropped fails, and the terminal falls back to its
        // own time; the next lookup connects again and reads Redis.
        user("tsw-u2", 1, 1, 50f);
        card("tsw-card2", "tsw-u2", 1);
        SPUtils.getInstance(activity).put("tsw-u2-2", System.currentTimeMillis());
        redis(j -> j.clientKill(ClientKillParams.clientKillParams().type(ClientType.NORMAL).skipMe(ClientKillParams.SkipMe.YES)));
        assertEquals(Bean.Account_Status.Date_Same, swipe("tsw-card2").getStatus());
        SPUtils.getInstance(activity).put("tsw-u1-2", 0L);
        assertEquals(Bean.Account_Status.Date_Same, swipe("tsw-card1").getStatus());
    }

    // Rule: checkCurrentShopType
    @Test
    public void periodChoice() throws Exception {
        user("tsw-u1", 1, 9, 1000f);
        card("tsw-card1", "tsw-u1", 1);
        setRule(rule(period(2, around(), 10, 0)));
        launch();

        String away = away();
        boolean sameSecond = false;
        for (int i = 0; i < 5 && !sameSecond; i++) {
            String now = hms(System.currentTimeMillis());
            setRule(rule(period(1, '"' + now + "\",\"" + now + '"', 11, 0), period(3, away, 13, 0)));
            Bean bean = swipe("tsw-card1");
            sameSecond = bean.getCurrentShopAccount().time.endsWith(now);
            if (sameSecond) {
                assertEquals(1, bean.getShopRuleInfo().shopTimeType);
            }
        }
        assertTrue(sameSecond);

        setRule(rule(period(1, away, 11, 0), period(4, null, 14, 0), period(3, away, 13, 0)));
        assertPeriod(4, 14f, swipe("tsw-card1"));
        setRule(rule(period(4, null, 14, 0), period(2, around(), 12, 0)));
        assertPeriod(2, 12f, swipe("tsw-card1"));
        setRule(rule(period(1, away, 11, 0), period(3, away, 13, 0)));
        assertPeriod(3, 13f, swipe("tsw-card1"));

        setRule("{\"periodList\":[]}");
        activity.loadCurrentCardInfo("tsw-card1", false, 0);
        assertToast(R.string.data_error);
    }

    // Rule: setPriceByRoleType
    @Test
    public void subsidyPerRole() throws Exception {
        setRule("{\"periodList\":[" + period(2, around(), 10, 0) + "],\"subsidyList\":["
                + "{\"roleType\":1,\"periodList\":[{\"type\":3,\"price\":1}]},"
                + "{\"roleType\":1,\"periodList\":[{\"type\":2,\"price\":4}]},"
                + "{\"roleType\":2,\"periodList\":[{\"type\":2,\"price\":7}]}]}");
        for (int role = 1; role <= 3; role++) {
            user("tsw-u" + role, 1, role, 50f);
            card("tsw-card" + role, "tsw-u" + role, 1);
        }
        launch();

        float[] charges = {6f, 3f, 10f};
        for (int role = 1; role <= 3; role++) {
            Bean bean = swipe("tsw-card" + role);
            assertEquals(Bean.Account_Status.Success, bean.getStatus());
            assertEquals(charges[role - 1], bean.getCurrentShopAccount().balance, 0.001);
            assertEquals(50f - charges[role - 1], bean.getTeacherBean().balance, 0.001);
        }
    }

    // Rule: pending local accounts
    @Test
    public void pendingLocalAccountsAreSubtractedFromBalance() throws Exception {
        uploadCode = 500;
        setRule(rule(period(2, around(), 10, 0)));
        user("tsw-u1", 1, 1, 50f);
        card("tsw-card1", "tsw-u1", 1);
        user("tsw-u2", 1, 1, 26f);
        card("tsw-card2", "tsw-u2", 1);
        for (String cardNo : new String[]{"tsw-card1", "tsw-card2"}) {
            pending(cardNo, 12.5f);
            pending(cardNo, 8f);
        }
        launch();

        Bean short2 = swipe("tsw-card2");
        assertEquals(Bean.Account_Status.Error_Times, short2.getStatus());
        assertEquals(5.5f, short2.getTeacherBean().balance, 0.001);

        Bean bean = swipe("tsw-card1");
        assertEquals(Bean.Account_Status.Success, bean.getStatus());
        assertEquals(23.5f, bean.getTeacherBean().balance, 0.001);
        RecordAccount record = onlyRecord();
        assertEquals(29.5f, record.shopBefore, 0.001);
        assertEquals(23.5f, record.shopAfter, 0.001);

        // Accounts order newest first, and two of the same time are equal.
        List<ShopAccount> pending = db(d -> d.accountDao().loadShopAccount());
        pending.removeIf(account -> account.swipeTime != 1L);
        ShopAccount first = pending.get(0);
        assertEquals(0, first.compareTo(pending.get(1)));
        assertEquals(0, first.compareTo(first));
        assertTrue(bean.getCurrentShopAccount().compareTo(first) < 0 && first.compareTo(bean.getCurrentShopAccount()) > 0);
    }

    // Rule: isSameTimeShop
    @Test
    public void sameTimeShopReadsRedisBeforeLocalPreference() throws Exception {
        long now = System.currentTimeMillis();
        long earlierOrLaterToday = hms(now).compareTo("12:00:00") >= 0 ? now - 2700_000 : now + 2700_000;
        setRule(rule(period(2, around(1800_000), 10, 1)));
        for (int i = 1; i <= 4; i++) {
            user("tsw-u" + i, 1, 1, 50f);
            card("tsw-card" + i, "tsw-u" + i, 1);
        }
        SPUtils sp = SPUtils.getInstance(RuntimeEnvironment.getApplication());
        redis(j -> j.hset(HASH, "tsw-u2-2", String.valueOf(now - DAY)));
        sp.put("tsw-u2-2", now);
        sp.put("tsw-u3-2", now - DAY);
        sp.put("tsw-u4-2", earlierOrLaterToday);
        sp.put("tsw-u1-4", earlierOrLaterToday);
        launch();

        assertEquals(Bean.Account_Status.Success, swipe("tsw-card2").getStatus());
        assertEquals(Bean.Account_Status.Success, swipe("tsw-card3").getStatus());
        assertEquals(Bean.Account_Status.Success, swipe("tsw-card4").getStatus());

        setRule(rule(period(4, null, 10, 1)));
        assertEquals(Bean.Account_Status.Date_Same, swipe("tsw-card1").getStatus());
    }

    // Rule: RecordActivity keeps the semesters that are running now
    @Test
    public void semesterFilterShowsFirstRunningSemester() throws Exception {
        long now = System.currentTimeMillis();
        setRule("{\"periodList\":[],\"semesterList\":["
                + semester(now + DAY, now + 90 * DAY) + "," + semester(now - 90 * DAY, now - DAY) + ","
                + "{\"startDate\":\"2020/01/01\",\"endDate\":\"2099/01/01\"},"
                + semester(now - 10 * DAY, now + 10 * DAY) + "," + semester(now - 20 * DAY, now + 20 * DAY) + "]}");
        ActivityController<RecordActivity> records = Robolectric.buildActivity(RecordActivity.class).setup();
        controller = records;
        TextView text = records.get().findViewById(R.id.text_time_start_end);

        AndroidHost.until("semester shown", 10_000, () -> text.getText().length() > 0);
        assertEquals(records.get().getString(R.string.record_times,
                ymdhms(now - 10 * DAY) + " -- " + ymdhms(now + 10 * DAY)), text.getText().toString());
    }

    private void launch() {
        ActivityController<CanteenActivity> canteen = AndroidHost.launchCanteen();
        controller = canteen;
        activity = canteen.get();
        toast = activity.findViewById(R.id.text_second_toast);
    }

    private void touchHome() {
        touch(activity.findViewById(R.id.constraint_root));
    }

    private void keys(int... codes) {
        for (int code : codes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    private Bean swipe(String cardNo) throws Exception {
        int before = beans.size();
        activity.loadCurrentCardInfo(cardNo, false, 0);
        AndroidHost.until("card screen", 10_000, () -> beans.size() > before);
        idle();
        return beans.get(before);
    }

    private void swipeExpectingToast(String cardNo, int message) throws Exception {
        activity.loadCurrentCardInfo(cardNo, false, 0);
        assertToast(message);
    }

    private void assertToast(int message) throws Exception {
        String expected = activity.getString(message);
        AndroidHost.until(expected, 10_000, () -> expected.equals(toast.getText().toString()) && toast.getVisibility() == View.VISIBLE);
    }

    private static void assertPeriod(int type, float price, Bean bean) {
        assertEquals(type, bean.getShopRuleInfo().shopTimeType);
        assertEquals(price, bean.getCurrentShopAccount().balance, 0.001);
    }

    private String cardText(int id) {
        return ((TextView) activity.fragmentCardSecond.getView().findViewById(id)).getText().toString();
    }

    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return png.toByteArray();
    }

    private static RecordAccount onlyRecord() throws Exception {
        List<RecordAccount> records = db(d -> d.localRecordDao().queryRecordAll());
        assertEquals(1, records.size());
        return records.get(0);
    }

    private static List<Map<String, Object>> sentAccounts(String form) throws Exception {
        for (String pair : form.split("&")) {
            if (pair.startsWith("paramsStr=")) {
                return new Gson().fromJson(URLDecoder.decode(pair.substring(10), "UTF-8"),
                        new TypeToken<List<Map<String, Object>>>() {}.getType());
            }
        }
        throw new AssertionError("no paramsStr in " + form);
    }

    private interface DbCall<T> {
        T call(AppDatabase db);
    }

    /** Room refuses queries on the main thread, which is the test's thread under Robolectric. */
    private static <T> T db(DbCall<T> call) {
        AppDatabase database = BaseApplication.getInstance().getAppDatabase();
        return AndroidHost.offMain(() -> call.call(database));
    }

    private interface RedisCall<T> {
        T call(Jedis jedis);
    }

    private static <T> T redis(RedisCall<T> call) {
        try (Jedis jedis = new Jedis("127.0.0.1", 60379)) {
            jedis.auth("REDIS_PASSWORD_PLACEHOLDER");
            jedis.select(1);
            return call.call(jedis);
        }
    }

    private static String[] fields() {
        List<String> fields = new ArrayList<>();
        for (int user = 1; user <= 4; user++) {
            for (int type = 1; type <= 4; type++) {
                fields.add("tsw-u" + user + "-" + type);
            }
        }
        return fields.toArray(new String[0]);
    }

    private static void user(String userId, int status, int role, float balance) throws Exception {
        user(userId, status, role, balance, null);
    }

    private static void user(String userId, int status, int role, float balance, String photo) throws Exception {
        TeacherBean teacher = new TeacherBean();
        teacher.photo = photo;
        teacher.id = "id-" + userId;
        teacher.user_id = userId;
        teacher.status = status;
        teacher.roleType = role;
        teacher.balance = balance;
        teacher.userName = "Name " + userId;
        db(d -> {
            d.teacherDao().insertTeacher(teacher);
            return 0;
        });
    }

    private static void card(String cardNo, String userId, int status) throws Exception {
        CardBean card = new CardBean();
        card.id = "id-" + cardNo;
        card.cardNO = cardNo;
        card.user_id = userId;
        card.status = status;
        db(d -> d.cardDao().insertCard(card));
    }

    private static void pending(String cardNo, float charge) throws Exception {
        ShopAccount account = new ShopAccount("pending-" + cardNo + charge, "x", cardNo, "2026-01-01 00:00:00",
                "", 1L, charge, 0f, 1, 0);
        db(d -> {
            d.accountDao().insertAccount(account);
            return 0;
        });
    }

    private static void setRule(String json) {
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).put("SP_SERVER_SHOP_RULE_KEY", json);
    }

    private static String rule(String... periods) {
        return "{\"periodList\":[" + String.join(",", periods) + "],\"subsidyList\":"
                + "[{\"roleType\":1,\"periodList\":[{\"type\":2,\"price\":4}]}]}";
    }

    /** bounds is the JSON of start and end, e.g. "\"11:00:00\",\"13:00:00\"", or null for none. */
    private static String period(int type, String bounds, float price, int canOut) {
        String[] b = bounds == null ? new String[]{"null", "null"} : bounds.split(",");
        return "{\"type\":" + type + ",\"typeDesc\":\"T" + type + "\",\"startTime\":" + b[0] + ",\"endTime\":" + b[1]
                + ",\"price\":" + price + ",\"canOut\":" + canOut + "}";
    }

    private static String around() {
        return around(3600_000);
    }

    /** half either side of now, kept within today. */
    private static String around(long half) {
        long now = System.currentTimeMillis();
        String start = hms(now - half);
        String end = hms(now + half);
        return '"' + (start.compareTo(hms(now)) > 0 ? "00:00:00" : start) + "\",\""
                + (end.compareTo(hms(now)) < 0 ? "23:59:59" : end) + '"';
    }

    /** An hour that does not hold now. */
    private static String away() {
        return hms(System.currentTimeMillis()).compareTo("12:00:00") < 0 ? "\"20:00:00\",\"21:00:00\"" : "\"03:00:00\",\"04:00:00\"";
    }

    private static String semester(long start, long end) {
        return "{\"startDate\":\"" + ymdhms(start) + "\",\"endDate\":\"" + ymdhms(end) + "\"}";
    }

    private static String hms(long millis) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(millis));
    }

    private static String ymdhms(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
