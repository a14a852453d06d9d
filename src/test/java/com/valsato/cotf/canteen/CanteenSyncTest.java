package com.valsato.cotf.canteen;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valsato.cotf.canteen.bean.DeviceServerInfoBean;
import com.valsato.cotf.canteen.bean.EventNetBean;
import com.valsato.cotf.canteen.bean.ShopAccount;
import com.valsato.cotf.canteen.dao.AccountDao;
import com.valsato.cotf.canteen.util.DeviceUuid;
import com.valsato.cotf.canteen.util.SPUtils;
import com.valsato.cotf.updatelib.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CanteenSyncTest {

    @Rule
    public final SyncFixture net = new SyncFixture();

    private final List<Boolean> netEvents = new CopyOnWriteArrayList<>();
    private Context app;
    private AccountDao accounts;
    private ShadowConnectivityManager connectivity;
    private NetworkInfo online;
    private ActivityController<CanteenActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        accounts = BaseApplication.getInstance().getAppDatabase().accountDao();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        online = manager.getActiveNetworkInfo();
        connectivity = shadowOf(manager);
        SPUtils.getInstance(app).put("SP_SERVER_SHOP_RULE_KEY", SyncFixture.RULE);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onNet(EventNetBean event) {
        netEvents.add(event.netChanged);
    }

    @Test
    public void manualRefreshOfflineShowsStoredCountOnlineReloadsUploadsDownloadsAndShowsCounts() {
        SPUtils.getInstance(app).put("SP_DEVICE_SERVER_INFO_KEY", "{\"deviceVersion\":\"13.03\"}");
        storeAccounts("a-refresh-1", "a-refresh-2");
        controller = AndroidHost.launchCanteen();
        AndroidHost.touch(controller.get().findViewById(R.id.constraint_root));
        View refresh = controller.get().findViewById(R.id.text_update);
        assertNotNull(refresh);

        connectivity.setActiveNetworkInfo(null);
        AndroidHost.touch(refresh);
        net.until("offline panel", () -> text(R.id.text_refresh_toast_result).contains("本地待传2条"));
        assertEquals("网络异常", text(R.id.text_refresh_toast_state));
        assertEquals(0, net.requests("sync/upload/fundflow").size());

        connectivity.setActiveNetworkInfo(online);
        AndroidHost.touch(refresh);
        assertEquals("正在刷新…", text(R.id.text_refresh_toast_state));
        net.until("refresh result", () -> text(R.id.text_refresh_toast_state).equals("刷新成功"));
        String result = text(R.id.text_refresh_toast_result);
        assertTrue(result, result.contains("已上传2条") && result.contains("本地待传0条"));
        assertEquals(1, net.requests("sync/download/config").size());
        assertEquals(1, net.requests("sync/download/account").size());
        assertEquals(1, net.requests("sync/download/card").size());
        String sent = SyncFixture.form(net.last("sync/upload/fundflow"), "paramsStr");
        assertTrue(sent, sent.contains("a-refresh-1") && sent.contains("a-refresh-2"));
        assertTrue(AndroidHost.offMain(() -> accounts.loadShopAccount()).isEmpty());
    }

    @Test
    public void connectivityBroadcastUpdatesNetStateAndPostsEventNetBean() {
        EventBus.getDefault().register(this);
        storeAccounts("a-net-1");
        controller = AndroidHost.launchCanteen();
        assertTrue(BaseApplication.getInstance().getNetConnect());

        connectivity.setActiveNetworkInfo(null);
        broadcastConnectivity();
        assertFalse(BaseApplication.getInstance().getNetConnect());
        assertEquals(Arrays.asList(true), netEvents);

        connectivity.setActiveNetworkInfo(online);
        broadcastConnectivity();
        broadcastConnectivity();
        assertTrue(BaseApplication.getInstance().getNetConnect());
        assertEquals(Arrays.asList(true, true, false), netEvents);
        net.awaitRequests("sync/upload/fundflow", 1);
        assertTrue(SyncFixture.form(net.last("sync/upload/fundflow"), "paramsStr").contains("a-net-1"));
    }

    @Test
    public void deviceInfoIsFetchedAndCachedWhenMissingElsePostedAndPostedWhenLookupFails() {
        String deviceId = DeviceUuid.getDeviceId(app);
        net.json("sync/download/device", "{\"code\":404,\"message\":\"unknown device\"}");
        controller = AndroidHost.launchCanteen();
        net.awaitRequests("sync/upload/device", 1);
        JsonObject posted = new Gson().fromJson(net.last("sync/upload/device").getBody().readUtf8(), JsonObject.class);
        assertEquals(deviceId, posted.get("deviceId").getAsString());
        assertEquals("13.03", posted.get("deviceVersion").getAsString());
        assertEquals("53083adf8e6a88e440e58cb928a95bf8c58388e3", posted.get("schoolId").getAsString());
        assertEquals(1, net.requests("sync/download/device").size());
        assertEquals("", deviceInfo());

        net.json("sync/download/device", "{\"code\":200,\"result\":{\"deviceName\":\"Hall 2\",\"saveTime\":6,\"deviceVersion\":\"12.01\"}}");
        broadcastConnectivity();
        net.awaitRequests("sync/upload/device", 2);
        net.until("cache refreshed after the post", () -> deviceInfo().contains("13.03"));
        DeviceServerInfoBean cached = new Gson().fromJson(deviceInfo(), DeviceServerInfoBean.class);
        assertEquals("Hall 2", cached.getDeviceName());
        assertEquals(6, cached.getSaveTime());
        assertTrue(deviceInfo().contains(deviceId));
        assertEquals(2, net.requests("sync/download/device").size());

        SPUtils.getInstance(app).put("SP_DEVICE_SERVER_INFO_KEY", "{\"deviceName\":\"Hall 2\",\"deviceVersion\":\"12.01\"}");
        broadcastConnectivity();
        net.awaitRequests("sync/upload/device", 3);
        assertEquals(2, net.requests("sync/download/device").size());
    }

    @Test
    public void newerVersionCodeStartsApkDownloadAndRedisHostIsKept() throws Exception {
        MockWebServer cdn = startOnPort443(new MockResponse().setResponseCode(500),
                version(1303, "13.03", "redis-a.example"), version(1304, "13.04", "redis-b.example"));
        try {
            controller = AndroidHost.launchCanteen();
            DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager shadowDownloads = shadowOf(downloads);

            // A failed check leaves the next one to come.
            net.advanceUntil("failed check", 10, TimeUnit.SECONDS, () -> cdn.getRequestCount() == 1);
            assertEquals("/apps/version/canteen-version-nhsyxx.json", cdn.takeRequest().getPath());
            SyncFixture.sleep(500);
            assertEquals("", redisHost());
            net.clock.advanceTimeBy(300, TimeUnit.SECONDS);
            net.until("first redis host kept", () -> redisHost().equals("redis-a.example"));
            assertEquals(0, shadowDownloads.getRequestCount());

            net.clock.advanceTimeBy(300, TimeUnit.SECONDS);
            net.until("download enqueued", () -> shadowDownloads.getRequestCount() == 1);
            assertEquals("redis-b.example", redisHost());
            DownloadManager.Request request = shadowDownloads.getRequest(0);
            assertEquals("http://cdn.updates.example/apps/canteen1304.apk", shadowOf(request).getUri().toString());
            assertEquals(FileUtil.getSystemFullPathWithFileName("canteen1304.apk"), shadowOf(request).getDestination().getPath());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("13.04"));
        } finally {
            cdn.shutdown();
        }
    }

    private static MockResponse version(int code, String name, String redis) {
        return new MockResponse().setBody("{\"versionCode\":" + code + ",\"versionName\":\"" + name
                + "\",\"url\":\"http://cdn.updates.example/apps/canteen" + code + ".apk\",\"type\":\"canteen\",\"redis\":\"" + redis + "\"}");
    }

    /**
     * The fixed version URL is HTTPS on port 443, served with the stand-in's certificate
     * (stubs/cdn.p12, the tests' key and trust store); another test run may hold the port for a moment.
     */
    private static MockWebServer startOnPort443(MockResponse... answers) throws Exception {
        for (int attempt = 0; ; attempt++) {
            MockWebServer server = new MockWebServer();
            server.useHttps(SSLContext.getDefault().getSocketFactory(), false);
            for (MockResponse answer : answers) {
                server.enqueue(answer);
            }
            try {
                server.start(InetAddress.getByName("127.0.0.1"), 443);
                return server;
            } catch (BindException e) {
                if (attempt == 150) {
                    throw e;
                }
                SyncFixture.sleep(200);
            }
        }
    }

    private void storeAccounts(String... ids) {
        AndroidHost.offMain(() -> {
            for (String id : ids) {
                accounts.insertAccount(new ShopAccount(id, "u-sync-1", "77001", "2024-09-02 12:00:00", "", 1725249600000L, 28.5f, 12f, 1, 0));
            }
            return null;
        });
    }

    private void broadcastConnectivity() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AndroidHost.idle();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private String deviceInfo() {
        return SPUtils.getInstance(app).getString("SP_DEVICE_SERVER_INFO_KEY");
    }

    private String redisHost() {
        return SPUtils.getInstance(app).getString("SP_REDIS_KEY");
    }
}
