/*
 * Base activity for canteen devices that keeps a cached device record, a cached shop rule and an
 * MQTT link to the server in step. onCreate binds HYMqttService asynchronously. Once the binder
 * reports a successful bind, the activity subscribes to two topics and starts a periodic
 * heartbeat. Key messages pushed over MQTT are then routed to rule reload, record upload, a
 * debounced local refresh or a device-info reload. Device info and the shop rule are stored as
 * JSON through SPUtils and fetched from the server only when the cache is empty or, for device
 * info, when its version differs from VERSION_NAME. Subclasses supply the network, refresh, upload
 * and toast hooks.
 */
package com.valsato.cotf.canteen;

import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valsato.cotf.canteen.api.CanteenApi;
import com.valsato.cotf.canteen.base.Constants;
import com.valsato.cotf.canteen.bean.DataResponseDeviceInfo;
import com.valsato.cotf.canteen.bean.DeviceInfoBean;
import com.valsato.cotf.canteen.bean.DeviceServerInfoBean;
import com.valsato.cotf.canteen.bean.EventNetBean;
import com.valsato.cotf.canteen.bean.HeartBean;
import com.valsato.cotf.canteen.bean.HelpResponse;
import com.valsato.cotf.canteen.bean.MqttKeyBean;
import com.valsato.cotf.canteen.bean.RuleBean;
import com.valsato.cotf.canteen.service.HYMqttService;
import com.valsato.cotf.canteen.service.WsManager;
import com.valsato.cotf.canteen.speak.HYITTS;
import com.valsato.cotf.canteen.speak.HYTTS;
import com.valsato.cotf.canteen.util.DeviceUtil;
import com.valsato.cotf.canteen.util.DeviceUuid;
import com.valsato.cotf.canteen.util.HostUtil;
import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.cotf.canteen.util.NetStateUtils;
import com.valsato.cotf.canteen.util.RetrofitUtils;
import com.valsato.cotf.canteen.util.SPUtils;
import com.valsato.cotf.canteen.viewmodel.ShopRuleViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;

public abstract class PluginActivity extends BaseRecordActivity {
    public static final String TAG = PluginActivity.class.getSimpleName();
    /**
     * Created in initPlugin, used by hyXFSpeak and released in onDestroy.
     */
    private HYITTS hyitts;
    /**
     * Collects the device-info and heartbeat subscriptions so onDestroy can dispose them together.
     */
    private List<Disposable> disposables = new ArrayList<>();
    /**
     * Held apart from the list so each new sync message can cancel the timer still pending from
     * the previous one.
     */
    private Disposable delayDisposed;
    /**
     * Kept so a repeated successful bind restarts the heartbeat instead of running a second
     * interval alongside it.
     */
    private Disposable heartDisposable;
    private ShopRuleViewModel shopRuleViewModel;
    /**
     * Set either from the cached JSON or by the rule observer; volatile so a read on another
     * thread sees the latest assignment.
     */
    protected volatile RuleBean mRuleBean;
    /**
     * Becomes true only in onServiceConnected and false again in onDestroy; topic subscription and
     * heartbeat publishing check it first.
     */
    private boolean isBinding;
    /**
     * Stays null when the rule comes from the cache; it is Fresh_Ing while a server load is
     * outstanding, then Success or Fail once the observer runs.
     */
    protected Fresh_State ruleState;
    private ServiceConnection serviceConnection;
    protected HYMqttService.MQTTBinder mqttBinder;
    /**
     * Callback object handed to the MQTT binder, which delivers log messages, pushed keys and bind
     * and subscribe results here.
     */
    private HYMqttService.OnResponse onResponse = new HYMqttService.OnResponse() {
        @Override
        public void responseMsg(String msg) {
            LogUtils.d(TAG, " onResponse responseMsg = " + msg);
        }

        @Override
        public void responseKey(String key) {
            LogUtils.d(TAG, " onResponse responseKey = " + key);
            // The key arrives as JSON; Gson yields null for empty input, and that case returns
            // without action.
            MqttKeyBean mqttKeyBean = new Gson().fromJson(key, MqttKeyBean.class);
            if (mqttKeyBean == null) return;
            // Keys not listed below fall through with no action.
            switch (mqttKeyBean.getKey()) {
                case "HY_Canteen_All_Record": {
                    postLocalRecord();
                    break;
                }
                case "HY_Canteen_Shop_Rule": {
                    updateShopRule();
                    break;
                }
                case "HY_Canteen_Sync": {
                    // Goes through a 500 ms debounce rather than calling updateLocalData directly.
                    delayUpdate();
                    break;
                }
                case "HY_Canteen_Device_info": {
                    updateDeviceInfo();
                    break;
                }

            }
        }

        @Override
        public void bindMqttSuccess(boolean bind) {
            LogUtils.d(TAG, " onResponse bindMqttSuccess = " + bind);
            // Topics can only be subscribed after the broker bind, so subscription and heartbeat
            // start here rather than in onCreate.
            if (bind) {
                subcribeTopic();
                sendHeart();
            }
        }

        @Override
        public void subscribeResult(String topic, boolean isSuccess) {
            LogUtils.d(TAG, " onResponse subscribeResult = " + isSuccess);
        }

        @Override
        public void unsubscribeResult(String topic, boolean isSuccess) {
            LogUtils.d(TAG, " onResponse unsubscribeResult = " + isSuccess);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        // Fetched before the init calls because loadServerShopRule, reached through
        // checkShopRuleConfig, uses it.
        shopRuleViewModel = ViewModelProviders.of(this).get(ShopRuleViewModel.class);
        initPlugin();
        // Binding is asynchronous, so mqttBinder is still null when the following checks run.
        bindMQTT();
        checkDeviceInfo();
        observerShopRule();
        checkShopRuleConfig();
    }

    protected void observerShopRule() {
        // Observer is tied to this activity's lifecycle and runs on the main thread. Any code
        // other than 200 marks the load as failed, and the toast hook runs in both cases.
        shopRuleViewModel.getRuleBeanLiveData().observe(this, ruleBean -> {
            LogUtils.d(TAG, " observerShopRule ruleBean = " + ruleBean);
            if (ruleBean.code == 200) {//加载服务器的消费信息成功后，存储到文件中
                mRuleBean = ruleBean.result;
                Gson gson = new Gson();
                SPUtils.getInstance(BaseApplication.getInstance())
                        .put("SP_SERVER_SHOP_RULE_KEY", gson.toJson(mRuleBean));
                ruleState = Fresh_State.Fresh_Success;
            } else {
                ruleState = Fresh_State.Fresh_Fail;
            }
            dealFreshShopRuleToast();
        });
    }

    /**
     * A cached rule is used as is, with no server contact. The server is asked only when the cache
     * is empty; later refreshes arrive through the HY_Canteen_Shop_Rule key.
     */
    private void checkShopRuleConfig() {
        String shopRule = SPUtils.getInstance(getApplication()).getString("SP_SERVER_SHOP_RULE_KEY");
        LogUtils.d(TAG, " checkShopRuleConfig =  shopRule = " + shopRule);
        if (TextUtils.isEmpty(shopRule)) {
            loadServerShopRule();
        } else {
            mRuleBean = new Gson().fromJson(shopRule, RuleBean.class);
        }
    }

    protected void loadServerShopRule() {
        ruleState = Fresh_State.Fresh_Ing;
        shopRuleViewModel.loadShopRuleFromServer();
    }

    /**
     * Three paths: an empty cache loads the record from the server, which may in turn post; a
     * cached record with a stale version posts at once; a current record does nothing.
     */
    private void checkDeviceInfo() {
        String deviceInfo = SPUtils.getInstance(getApplication()).getString("SP_DEVICE_SERVER_INFO_KEY");
        LogUtils.d(TAG, "  checkDeviceInfo ==> deviceInfo = " + deviceInfo);
        if (TextUtils.isEmpty(deviceInfo)) {
            loadServerDeviceInfo();
        } else {
            DeviceServerInfoBean deviceServerInfoBean = new Gson().fromJson(deviceInfo, DeviceServerInfoBean.class);
            // Only a missing entry or a stored version other than VERSION_NAME triggers a re-post.
            // A matching cached entry makes no network call at all.
            if (deviceServerInfoBean == null ||
                    !TextUtils.equals(deviceServerInfoBean.getDeviceVersion(), BuildConfig.VERSION_NAME)) {
                postDeviceInfo();
            }
        }

    }

    /**
     * Delivered on the main thread. Only a connected state acts, retrying the topic subscription,
     * which does nothing while unbound, before the subclass hook and the device check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventNetChange(EventNetBean netBean) {
        LogUtils.d(TAG, " eventNetChange = 1 ");
        if (NetStateUtils.isNetworkConnected(getApplicationContext())) {
            LogUtils.d(TAG, " eventNetChange = 2 ");
            subcribeTopic();
            netChanged();
            checkDeviceInfo();
        }
    }

    protected void subcribeTopic() {
        String schoolId = HostUtil.schoolId();
        LogUtils.d(TAG, "  subscribeTopic ==> 1 topic " + schoolId);
        // Per-device topic beside a school-wide one. For example, schoolId "12" and device id
        // "abc" give TopicHead + "12/abc/canteen/nhsyxx" and TopicHead + "12/canteen/nhsyxx".
        String topic = Constants.Base.TopicHead + schoolId + "/" + DeviceUuid.getDeviceId(getApplicationContext()) + "/canteen/nhsyxx";
        String topic2 = Constants.Base.TopicHead + schoolId + "/canteen/nhsyxx";
        LogUtils.d(TAG, "  subscribeTopic ==> 2 topic " + topic2);
        // Before the bind completes nothing is subscribed; bindMqttSuccess calls this again once
        // bound.
        if (isBinding && mqttBinder != null) {
            mqttBinder.subscribeTopic(topic2, "");
            mqttBinder.subscribeTopic(topic, "");
        }
    }

    /**
     * Sends the current school id, device id, IP and app version.
     */
    private void postDeviceInfo() {
        postDeviceInfo(HostUtil.schoolId(), DeviceUuid.getDeviceId(getApplicationContext()),
                DeviceUtil.getIpAdress(getApplicationContext()), BuildConfig.VERSION_NAME);
    }

    private void postDeviceInfo(String schoolId, String deviceId,
                                String ip, String version) {
        try {
            // A Retrofit instance is built on every call.
            Retrofit retrofit = RetrofitUtils.getInterceptorRetrofit(Constants.Server_Param.ROOT_URL, 0, 0, 0, false, "");
            CanteenApi canteenApi = retrofit.create(CanteenApi.class);
            DeviceInfoBean deviceInfoBean = new DeviceInfoBean(schoolId, deviceId, ip, version);
            // The raw body is read into a string. An empty body becomes a blank HelpResponse,
            // which doOnNext acts on only when its code is 200.
            Disposable disposable = canteenApi.postDeviceInfo(deviceInfoBean)
                    .subscribeOn(Schedulers.io())
                    .flatMap(responseBody -> {
                        String result = new String(responseBody.bytes());
                        LogUtils.d(TAG, " postDeviceInfo ==>subscribe result = " + result);
                        if (!TextUtils.isEmpty(result)) {
                            HelpResponse helpResponse = new Gson().fromJson(result, HelpResponse.class);
                            return Observable.just(helpResponse);
                        } else {
                            return Observable.just(new HelpResponse());
                        }
                    })
                    .doOnNext(helpResponse -> {
                        // On success the stored entry is refreshed with current id, IP, version
                        // and school id, but only if an entry already exists; with an empty cache
                        // nothing is written, so the next checkDeviceInfo loads from the server
                        // again.
                        if (helpResponse.code == 200) {
                            String serverInfo = SPUtils.getInstance(getApplication()).getString("SP_DEVICE_SERVER_INFO_KEY");
                            if (!TextUtils.isEmpty(serverInfo)) {
                                Gson gson = new Gson();
                                DeviceServerInfoBean serverInfoBean = gson.fromJson(serverInfo, DeviceServerInfoBean.class);
                                serverInfoBean.setDeviceId(DeviceUuid.getDeviceId(getApplicationContext()));
                                serverInfoBean.setDeviceIp(DeviceUtil.getIpAdress(getApplicationContext()));
                                serverInfoBean.setDeviceVersion(BuildConfig.VERSION_NAME);
                                serverInfoBean.setSchoolId(HostUtil.schoolId());
                                String result = gson.toJson(serverInfoBean);
                                SPUtils.getInstance(getApplication()).put("SP_DEVICE_SERVER_INFO_KEY", result);
                            }
                        }
                    })
                    .subscribe(helpResponse -> {
                                LogUtils.d(TAG, " checkServerInfo ==>subscribe helpResponse = " + helpResponse);
                            }
                            ,
                            throwable -> {
                                LogUtils.d(TAG, " checkServerInfo ==> throwable = " + throwable.getMessage());
                            });
            disposables.add(disposable);
        } catch (Exception e) {
            LogUtils.e(TAG, " checkServerInfo ==> " + e.getMessage());
        }
    }

    private void loadServerDeviceInfo() {
        try {
            Retrofit retrofit = RetrofitUtils.getInterceptorRetrofit(Constants.Server_Param.ROOT_URL, 0, 0, 0, false, "");
            CanteenApi canteenApi = retrofit.create(CanteenApi.class);
            // The just(1) seed lets subscribeOn move the construction of the request itself onto
            // the io thread.
            Disposable disposable = Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .flatMap(integer -> {
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("schoolId", HostUtil.schoolId());
                            map.put("deviceId", DeviceUuid.getDeviceId(getApplicationContext()));
                            return canteenApi.loadServerParam(map);
                        } catch (Exception e) {
                            LogUtils.d(TAG, " loadServerDeviceInfo ==> e " + e.getMessage());
                            return Observable.just(new DataResponseDeviceInfo());
                        }
                    })
                    .filter(serverParamBean -> {
                        LogUtils.d(TAG, " loadServerDeviceInfo ==> serverParamBean " + serverParamBean);
                        // A non-200 code or a missing result posts this device's info and drops
                        // the item, so nothing is cached.
                        if (serverParamBean.code == 200 && serverParamBean.result != null) {
                            return true;
                        } else {
                            postDeviceInfo();
                            return false;
                        }
                    })
                    .doOnNext(serverParamBean -> {
                        Gson gson = new Gson();
                        // The server record is cached before any post, so postDeviceInfo's success
                        // path finds a non-empty entry to overwrite with the current version.
                        SPUtils.getInstance(getApplication()).put("SP_DEVICE_SERVER_INFO_KEY", gson.toJson(serverParamBean.result));
                        if (!TextUtils.equals(serverParamBean.result.getDeviceVersion(), BuildConfig.VERSION_NAME)) {
                            postDeviceInfo();
                        }
                    })
                    .subscribe(serverParamBean -> {

                    }, throwable -> {
                        LogUtils.d(TAG, " loadServerTopic ==> throwable " + throwable.getMessage());
                    });
            disposables.add(disposable);
        } catch (Exception e) {
            LogUtils.d(TAG, " loadServerTopic ==> throwable " + e.getMessage());
        }
    }

    /**
     * Called on the main thread after a reconnect, between the topic retry and the device-info
     * check.
     */
    protected abstract void netChanged();

    private void bindMQTT() {
        // Prevents a second bind once the service is connected.
        if (isBinding) return;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                isBinding = true;
                mqttBinder = (HYMqttService.MQTTBinder) service;
                // The callback is registered before initMQTT so it is in place when the connection
                // starts.
                mqttBinder.setResponse(onResponse);
                mqttBinder.initMQTT("tcp://mqtt.canteen.example:61883", DeviceUuid.getDeviceId(getApplicationContext()),
                        false, null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(this, HYMqttService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void sendHeart() {
        if (heartDisposable != null && !heartDisposable.isDisposed()) {
            heartDisposable.dispose();
        }
        // Initial delay 0, so the first heartbeat goes out at once, then every HEART_TIME ms.
        // Observable.interval emits on RxJava's computation scheduler, and ticks skip publishing
        // while isBinding is false.
        heartDisposable = Observable.interval(0, Constants.Base.HEART_TIME,
                TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .doOnNext(aLong -> {
                    LogUtils.d(TAG, "  sendHeart  doOnNext ");
                    if (!isBinding) return;
                    sendMqttHeartToServer();
                })
                .subscribe(
                        aLong -> {
                            LogUtils.d(TAG, "  sendHeart subscribe ");
                        }, throwable -> {
                            LogUtils.d(TAG, "  sendHeart throwable = " + throwable);
                        }, () -> {
                            LogUtils.d(TAG, "  sendHeart end ");
                        });
        // Also added to the list so onDestroy stops it; an earlier disposed entry left in the list
        // is skipped by the isDisposed check.
        disposables.add(heartDisposable);
    }

    private void sendMqttHeartToServer() {
        HeartBean heartBean = new HeartBean(DeviceUuid.getDeviceId(getApplicationContext()));
        // The heartbeat payload is the JSON form of a HeartBean built from the device id.
        String message = new Gson().toJson(heartBean);
        String topic = Constants.Base.TopicHead + HostUtil.schoolId()
                + "/online/canteen/nhsyxx";
        sendMqttHeartToServer(topic, message);
    }

    private void sendMqttHeartToServer(String topic, String message) {
        LogUtils.d(TAG, " sendMqttHeartToServer ==> isBinding = " + isBinding);
        // A heartbeat sent while unbound is dropped with no retry.
        if (isBinding && mqttBinder != null) {
            mqttBinder.publishMsg(topic, message);
        }
    }

    private void updateDeviceInfo() {
        // Always asks the server, unlike checkDeviceInfo, which trusts a current cache.
        loadServerDeviceInfo();
    }

    private void delayUpdate() {
        LogUtils.d(TAG, " delayUpdate ==> start update 1 ");
        if (delayDisposed != null && !delayDisposed.isDisposed()) {
            delayDisposed.dispose();
        }
        // Each call cancels the pending timer, so a burst yields one refresh 500 ms after the last
        // message: messages at 0 and 300 ms give a single updateLocalData at 800 ms, on the main
        // thread.
        delayDisposed = Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        aLong -> {
                            LogUtils.d(TAG, " delayUpdate ==> start update 2 ");
                            updateLocalData();
                        },
                        throwable -> {
                            LogUtils.d(TAG, " delayUpdate throw " + throwable.getMessage());
                        });
    }

    private void initPlugin() {
        DeviceUtil.helpHideSystemBar(this, true);
        startMonitorService();
        //应用崩溃信息配置
        setCrashConfig();
        // The speaker instance that hyXFSpeak uses.
        hyitts = new HYTTS(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void hyXFSpeak(String txt) {
        // Empty text is ignored. Current speech is stopped first, so new text interrupts rather
        // than queues.
        if (!TextUtils.isEmpty(txt) && hyitts != null) {
            hyitts.stopSpeak();
            hyitts.playText(txt);
        }
    }


    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy so callbacks and timers stop before the activity
        // goes away.
        BaseApplication.getInstance().removeActivity(this);
        if (hyitts != null) {
            hyitts.stopSpeak();
            hyitts.destroy();
        }
        stopMonitorService();
        // Unbinds once bindService was called, even if the connection has not arrived yet.
        // Resetting isBinding makes later heartbeat ticks skip publishing.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            isBinding = false;
        }
        // Disposes device-info requests and heartbeats still running, so none fire after
        // destruction.
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        // The debounce timer is not in the list, so it is disposed separately to keep
        // updateLocalData from running after destroy.
        if (delayDisposed != null) {
            delayDisposed.dispose();
        }
        WsManager.getInstance().disconnect();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Invoked on the main thread by the debounced sync.
     */
    protected abstract void updateLocalData();

    /**
     * Called straight from responseKey, on whatever thread the binder delivers callbacks.
     */
    protected abstract void postLocalRecord();

    protected void updateShopRule() {
        // Overridable; the default reloads the rule from the server, with the result reaching the
        // observer.
        loadServerShopRule();
    }

    /**
     * Runs after ruleState is set to Success or Fail, so an implementation can branch on it.
     */
    protected abstract void dealFreshShopRuleToast();

    protected enum Fresh_State {
        /**
         * Fresh_Default is never assigned in this class.
         */
        Fresh_Ing, Fresh_Success, Fresh_Fail, Fresh_Default
    }

    protected Bitmap getPhoto() {
        // Default returns no photo; subclasses may override.
        return null;
    }
}
