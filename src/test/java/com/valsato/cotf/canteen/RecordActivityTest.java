package com.valsato.cotf.canteen;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.valsato.cotf.canteen.base.Constants;
import com.valsato.cotf.canteen.bean.RecordAccount;
import com.valsato.cotf.canteen.dao.LocalRecordDao;
import com.valsato.cotf.canteen.util.DeviceUuid;
import com.valsato.cotf.canteen.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.valsato.cotf.canteen.AndroidHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    private static final String RULE = "{\"semesterList\":[{\"startDate\":\"2000-01-01 00:00:00\",\"endDate\":\"2099-12-31 23:59:59\"}]}";
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private final String originalRootUrl = Constants.Server_Param.ROOT_URL;
    private MockWebServer server;
    private ActivityController<RecordActivity> controller;
    private RecordActivity activity;
    private LocalRecordDao dao;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        Constants.Server_Param.ROOT_URL = server.url("/canteen-ws/").toString();
        dao = BaseApplication.getInstance().getAppDatabase().localRecordDao();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Constants.Server_Param.ROOT_URL = originalRootUrl;
        server.shutdown();
    }

    @Test
    public void listsFiltersResetsAndFillsDatesFromDialogs() throws Exception {
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).put("SP_DEVICE_SERVER_INFO_KEY", "{\"deviceName\":\"Hall-A\"}");
        insert("F-1", "2024-03-01 10:00:00.000", 0);
        insert("F-2", "2024-03-05 12:00:00.000", 0);
        insert("F-3", "2024-03-09 08:00:00.000", 0);
        open();

        assertEquals(activity.getString(R.string.record_title, "Hall-A"), text(R.id.text_record_title));
        assertShown(3);

        pickDate(R.id.image_date_start, 2024, 3, 1);
        pickDate(R.id.image_date_end, 2024, 3, 5);
        assertEquals("2024-03-01", text(R.id.edit_date_start));
        assertEquals("2024-03-05", text(R.id.edit_date_end));
        click(R.string.search);
        AndroidHost.until("two records listed", 10_000, () -> shownCount() == 2);
        assertShown(2);

        click(R.string.reset);
        assertShown(3);
        assertEquals("", text(R.id.edit_date_start));
        assertEquals("", text(R.id.edit_date_end));
    }

    @Test
    public void uploadPostsRecordsAndMarksThemPostedOnlyOnSuccess() throws Exception {
        insert("F-1", "2024-03-01 10:00:00.000", 0);
        insert("F-2", "2024-03-05 12:00:00.000", 0);
        open();
        // A swipe recorded after the screen opened is sent too.
        insert("F-3", "2024-03-06 12:00:00.000", 0);

        server.enqueue(new MockResponse().setResponseCode(503));
        activity.findViewById(R.id.text_post).performClick();
        AndroidHost.until("server error shown", 10_000, () -> activity.getString(R.string.toast_data_post_error, 503).equals(text(R.id.text_post)));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_post).getVisibility());
        server.takeRequest(5, TimeUnit.SECONDS);

        server.enqueue(new MockResponse().setBody("{\"code\":500}"));
        activity.findViewById(R.id.text_post).performClick();
        AndroidHost.until("upload error shown", 10_000, () -> activity.getString(R.string.toast_data_post_error, 500).equals(text(R.id.text_post)));
        RecordedRequest failed = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/canteen-ws/sync/upload/device/fundflow", failed.getPath());
        for (RecordAccount record : AndroidHost.offMain(() -> dao.queryRecordAll())) {
            assertEquals(0, record.postState);
        }

        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        activity.findViewById(R.id.text_post).performClick();
        AndroidHost.until("upload success shown", 10_000, () -> activity.getString(R.string.toast_data_post_success).equals(text(R.id.text_post)));
        String body = URLDecoder.decode(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("\"flowId\":\"F-1\"") && body.contains("\"flowId\":\"F-2\"") && body.contains("\"flowId\":\"F-3\""));
        assertTrue(body, body.contains("deviceId=" + DeviceUuid.getDeviceId(activity)));
        List<RecordAccount> records = AndroidHost.offMain(() -> dao.queryRecordAll());
        assertEquals(3, records.size());
        for (RecordAccount record : records) {
            assertEquals(1, record.postState);
        }
    }

    @Test
    public void freshTerminalWithoutRuleHasNothingToUploadOrReset() throws Exception {
        controller = Robolectric.buildActivity(RecordActivity.class).setup();
        activity = controller.get();
        AndroidHost.until("loading done", 10_000, () -> activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE);

        activity.findViewById(R.id.text_post).performClick();

        assertEquals(activity.getString(R.string.toast_data_nothing), text(R.id.text_second_toast));
        assertEquals(0, server.getRequestCount());
        click(R.string.reset);
        assertShown(0);
        edit(R.id.edit_date_start, "2024-03-05");
        edit(R.id.edit_date_end, "2024-03-05");
        click(R.string.search);
        AndroidHost.until("search done", 10_000, () -> activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
        assertShown(0);
    }

    @Test
    public void datePatternAndDayRange() throws Exception {
        insert("before", "2024-03-04 23:59:59.999", 0);
        insert("first", "2024-03-05 00:00:00.000", 0);
        insert("last", "2024-03-05 23:59:59.999", 0);
        insert("after", "2024-03-06 00:00:00.001", 0);
        open();

        search("", "2024-03-05", R.string.toast_select_date_start);
        search("2024/03/05", "2024-03-05", R.string.toast_select_date_start_error);
        search("2024-3-5", "2024-03-05", R.string.toast_select_date_start_error);
        search("2024-03-05", "", R.string.toast_select_date_end);
        search("2024-03-05", "202403051", R.string.toast_select_date_end_error);
        search("2024-03-05", "2024-03-0a", R.string.toast_select_date_end_error);
        assertEquals(4, shownCount());

        edit(R.id.edit_date_start, "20240305");
        edit(R.id.edit_date_end, "2024-03-05");
        click(R.string.search);
        AndroidHost.until("two records listed", 10_000, () -> shownCount() == 2);
        assertEquals(activity.getString(R.string.record_total, 2), text(R.id.text_total));

        // Records order newest first, and two of the same time are equal.
        List<RecordAccount> records = AndroidHost.offMain(() -> dao.queryRecordAll());
        RecordAccount first = records.get(0);
        RecordAccount twin = new RecordAccount();
        twin.swipeTime = first.swipeTime;
        assertEquals(0, first.compareTo(twin));
        assertEquals(0, first.compareTo(first));
        twin.swipeTime++;
        assertTrue(twin.compareTo(first) < 0 && first.compareTo(twin) > 0);
    }

    private void search(String start, String end, int message) {
        edit(R.id.edit_date_start, start);
        edit(R.id.edit_date_end, end);
        ((TextView) activity.findViewById(R.id.text_second_toast)).setText("");
        click(R.string.search);
        idle();
        assertEquals(start + " / " + end, activity.getString(message), text(R.id.text_second_toast));
    }

    private void open() throws Exception {
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).put("SP_SERVER_SHOP_RULE_KEY", RULE);
        controller = Robolectric.buildActivity(RecordActivity.class).setup();
        activity = controller.get();
        AndroidHost.until("loading done", 10_000, () -> activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
    }

    private void pickDate(int button, int year, int month, int day) {
        activity.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        dialog.dismiss();
    }

    private void assertShown(int count) {
        assertEquals(count, shownCount());
        assertEquals(activity.getString(R.string.record_total, count), text(R.id.text_total));
    }

    private int shownCount() {
        idle();
        return ((RecyclerView) activity.findViewById(R.id.recycler_view_record)).getAdapter().getItemCount();
    }

    private void click(int textRes) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(textRes), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, views.size());
        views.get(0).performClick();
    }

    private void edit(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void insert(String flowId, String when, int postState) throws Exception {
        RecordAccount record = new RecordAccount();
        record.accountNumb = flowId;
        record.cardNum = "card-" + flowId;
        record.userName = "user-" + flowId;
        record.time = when;
        record.swipeTime = format.parse(when).getTime();
        record.postState = postState;
        AndroidHost.offMain(() -> {
            dao.insertRecord(record);
            return null;
        });
    }
}
