package com.valsato.cotf.canteen;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.valsato.cotf.canteen.bean.RecordAccount;
import com.valsato.cotf.canteen.bean.RuleBean;
import com.valsato.cotf.canteen.dao.LocalRecordDao;
import com.valsato.cotf.canteen.service.HYMqttService;
import com.valsato.cotf.canteen.util.DeviceUuid;
import com.valsato.cotf.canteen.util.HostUtil;
import com.valsato.cotf.canteen.util.SPUtils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MqttCommandTest {

    @Rule
    public final SyncFixture net = new SyncFixture();

    private final List<String> heartbeats = new CopyOnWriteArrayList<>();
    private MqttClient broker;
    private ActivityController<CanteenActivity> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (broker != null) {
            broker.disconnectForcibly(1000);
            broker.close();
        }
    }

    @Test
    public void keysOnDeviceAndSchoolTopicsRunTheirActionsAndHeartbeatIsPublished() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String deviceId = DeviceUuid.getDeviceId(app);
        String school = "/topic/" + HostUtil.schoolId();
        String deviceTopic = school + "/" + deviceId + "/canteen/nhsyxx";
        SPUtils.getInstance(app).put("SP_SERVER_SHOP_RULE_KEY", SyncFixture.RULE);
        SPUtils.getInstance(app).put("SP_DEVICE_SERVER_INFO_KEY", "{\"deviceVersion\":\"13.03\",\"saveTime\":12}");
        LocalRecordDao records = BaseApplication.getInstance().getAppDatabase().localRecordDao();
        RecordAccount record = new RecordAccount();
        record.accountNumb = "flow-mqtt-1";
        record.userId = "u-sync-1";
        record.swipeTime = System.currentTimeMillis();
        AndroidHost.offMain(() -> {
            records.insertRecord(record);
            return null;
        });

        broker = new MqttClient("tcp://127.0.0.1:61883", "test-" + deviceId, new MemoryPersistence());
        broker.connect();
        broker.subscribe(school + "/online/canteen/nhsyxx",
                (topic, message) -> heartbeats.add(new String(message.getPayload(), StandardCharsets.UTF_8)));

        controller = AndroidHost.launchCanteen();
        net.until("heartbeat", () -> heartbeats.contains("{\"deviceId\":\"" + deviceId + "\"}"));

        net.advanceUntil("first sync", 1, TimeUnit.SECONDS, () ->
                !net.requests("sync/download/account").isEmpty() && !net.requests("sync/download/card").isEmpty());
        publish(deviceTopic, "HY_Canteen_Sync");
        net.advanceUntil("sync after the key", 50, TimeUnit.MILLISECONDS, () ->
                net.requests("sync/download/account").size() == 2 && net.requests("sync/download/card").size() == 2);

        net.json("sync/download/config", "{\"code\":200,\"result\":{\"periodList\":[{\"type\":3,\"typeDesc\":\"Dinner-mqtt\"}]}}");
        publish(school + "/canteen/nhsyxx", "HY_Canteen_Shop_Rule");
        net.until("rule reloaded", () -> SPUtils.getInstance(app).getString("SP_SERVER_SHOP_RULE_KEY").contains("Dinner-mqtt"));
        RuleBean rule = new Gson().fromJson(SPUtils.getInstance(app).getString("SP_SERVER_SHOP_RULE_KEY"), RuleBean.class);
        assertEquals(3, rule.getPeriodList().get(0).getType());

        publish(deviceTopic, "HY_Canteen_All_Record");
        net.until("records marked posted", () -> AndroidHost.offMain(() -> records.queryRecordAllByTime(1)).isEmpty());
        String posted = SyncFixture.form(net.last("sync/upload/device/fundflow"), "paramsStr");
        assertTrue(posted, posted.contains("\"flowId\":\"flow-mqtt-1\"") && posted.contains(deviceId));

        assertEquals(0, net.requests("sync/download/device").size());
        publish(deviceTopic, "HY_Canteen_Device_info");
        net.awaitRequests("sync/download/device", 1);
        assertTrue(net.last("sync/download/device").getPath().contains("deviceId=" + deviceId));
        net.until("device info cached", () -> SPUtils.getInstance(app).getString("SP_DEVICE_SERVER_INFO_KEY").contains("T1"));

        // Released and, once the disconnect is through, set up again, the service connects again,
        // and the client it replaces gives back its binding.
        HYMqttService.MQTTBinder binder = controller.get().mqttBinder;
        int unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
        heartbeats.clear();
        binder.releaseParams();
        for (int i = 0; i < 10; i++) {
            AndroidHost.idle();
            SyncFixture.sleep(100);
        }
        binder.initMQTT("tcp://mqtt.canteen.example:61883", deviceId, false, null);
        String beat = "{\"deviceId\":\"" + deviceId + "\"}";
        for (int i = 0; i < 50 && !heartbeats.contains(beat); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            net.clock.triggerActions();
            SyncFixture.sleep(100);
        }
        assertTrue(heartbeats.contains(beat));
        assertEquals(unbound + 1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    private void publish(String topic, String key) throws Exception {
        broker.publish(topic, ("{\"key\":\"" + key + "\"}").getBytes(StandardCharsets.UTF_8), 1, false);
    }
}
