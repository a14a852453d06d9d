/*
 * Holds one paho MQTT client in a bound service, connects it with retries, re-subscribes a stored
 * topic list after each successful connect, and passes payloads on those topics to an OnResponse
 * listener. Callers bind, set the listener through MQTTBinder.setResponse, then call initMQTT;
 * publish, subscribe and unsubscribe act only once the connect listener has set connectSuccess. A
 * failed connect, no active network, or an exception while connecting schedules another attempt 3
 * seconds later on the main looper, for as long as isLiving holds. releaseParams and onDestroy end
 * that loop. The topics list is shared by init, the subscribe helpers and messageArrived.
 */
package com.valsato.cotf.canteen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.valsato.cotf.canteen.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class HYMqttService extends Service {
    public final String TAG = HYMqttService.class.getSimpleName();
    private MqttAndroidClient mqttAndroidClient;//MQTT连接客户端
    private MqttConnectOptions mMqttConnectOptions;//MQTT连接配置项
    /**
     * Set true only by the connect listener's onSuccess, and cleared on failure and in release;
     * publish and both subscribe helpers check it.
     */
    private boolean connectSuccess;//是否连接成功
    private OnResponse onResponse;
    /**
     * True from a non-connected init until release; postDelayConnect and doClientConnection both
     * return early when it is false, which stops the retry chain.
     */
    private boolean isLiving;
    /**
     * Topics subscribed on every connect and used to filter incoming messages; init replaces the
     * whole list.
     */
    private List<String> topics;//主题


    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {//连接成功
            // Must be set before subscribeTopics, because subscribeTopic returns without
            // subscribing while connectSuccess is false.
            connectSuccess = true;
            if (onResponse != null) {
                onResponse.bindMqttSuccess(true);
            }
            if (onResponse != null) {
                onResponse.responseMsg("连接成功");

            }
            subscribeTopics();
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
            LogUtils.w(TAG, "  onFailure ==> throwable = " + throwable);
            if (onResponse != null) {
                onResponse.responseMsg("连接失败");

            }
            connectSuccess = false;
            if (onResponse != null) {
                onResponse.bindMqttSuccess(false);
            }
            // Each failure posts one more attempt, so a broker that stays unreachable is retried
            // every 3 seconds until release or destroy.
            postDelayConnect();
        }
    };
    private MqttCallbackExtended mqttCallbackExtended = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            LogUtils.i(TAG, " MqttCallbackExtended  connectComplete ");
        }

        @Override
        public void connectionLost(Throwable throwable) {
            LogUtils.i(TAG, " MqttCallbackExtended  connectionLost cause = " + throwable);
            LogUtils.i(TAG, "连接断开 ");
            // Reconnects at once rather than after a delay; on success, onSuccess re-subscribes
            // every stored topic.
            doClientConnection();//连接断开，重连
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // The bytes are decoded with the platform default charset.
            String payload = new String(message.getPayload());
            LogUtils.d(TAG, "  messageArrived ==> received topic = " + topic + " msg = " + payload);
            if (topics != null && topics.size() > 0) {
                boolean isContainTopic = false;
                for (String subscribedTopic : topics) {
                    LogUtils.d(TAG, "  messageArrived ==>list ==> topic " + subscribedTopic + "  received topic = " + topic);
                    // Matching is by exact string equality, so a stored wildcard such as "a/#"
                    // never matches an arriving "a/b" and that message is not forwarded.
                    if (TextUtils.equals(subscribedTopic, topic)) {
                        isContainTopic = true;
                    }
                }
                if (isContainTopic) {
                    LogUtils.i(TAG, "收到消息：数据==》 " + payload);
                    // Empty payloads are dropped even on a matching topic.
                    if (TextUtils.isEmpty(payload)) {
                        return;
                    }

                    if (onResponse != null) {
                        onResponse.responseKey(payload);
                    }
                }
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            LogUtils.i(TAG, " MqttCallbackExtended  deliveryComplete ");
        }
    };

    public static void startService(Context context) {
        Intent intent = new Intent(context, HYMqttService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, " onCreate ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "  onStartCommand ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns a new binder, but all binders act on the same fields of this one
        // service.
        return new MQTTBinder();
    }

    /**
     * 释放资源
     */
    private void release() {
        // Stops further retries, and a retry that is already posted finds isLiving false and
        // returns. The next init connects again, as connectSuccess is cleared too.
        isLiving = false;
        connectSuccess = false;
        try {
            if (mqttAndroidClient != null) {
                mqttAndroidClient.disconnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only in onDestroy. It turns doClientConnection, including retries already posted, into a
     * no-op, as a release does until the next init.
     */
    private boolean isDestroy=false;
    /**
     * Service 绑定通信
     */
    public class MQTTBinder extends Binder {
        /**
         * 实例化MQTT
         */
        public void initMQTT(String url, String userName, boolean isClearSession, List topics) {
            // url becomes the broker URI and userName becomes the MQTT client id.
            init(url, userName, isClearSession, topics);
        }

        /**
         * 实例监听
         */
        public void setResponse(OnResponse onResponse) {
            setOnResponse(onResponse);
        }

        /**
         * 发送消息到服务器
         *
         * @param msg   发送的具体数据
         * @param topic 发送的主题
         */
        public void publishMsg(String topic, String msg) {
            publish(topic, msg);
        }
        public void subscribeTopic(String subscribeTopic,String unSubscribeTopic){
            // Either argument may be empty to skip that half; the unsubscribe runs first.
            subscribeOrUnsubscribeTopics(subscribeTopic,unSubscribeTopic);
        }
        /**
         * 释放MQTT所有参数
         */
        public void releaseParams() {
            release();
        }
    }

    /**
     * 回调接口
     */
    public interface OnResponse {
        //接收到的数据
        void responseKey(String key);

        /**
         * 绑定成功
         *
         * @param flag
         */
        void bindMqttSuccess(boolean flag);

        /**
         * Reports false straight away for a non-empty topic when there is no connection.
         */
        void subscribeResult(String topic, boolean result);

        void unsubscribeResult(String topic, boolean result);

        void responseMsg(String msg);
    }

    private void setOnResponse(OnResponse response) {
        onResponse = response;
    }

    private void publish(String topic, String msg) {
        LogUtils.d(TAG, " sendMqttHeartToServer ==> connectSuccess = " + connectSuccess);
        // While not connected the message is dropped with no callback; otherwise it is sent with
        // QoS 1 and not retained.
        if (connectSuccess) {
            LogUtils.d(TAG, "publish msg = " + msg + "  topic = " + topic);
            try {
                // The message text is encoded with the platform default charset.
                mqttAndroidClient.publish(topic, msg.getBytes(), 1, false);
                LogUtils.d(TAG, " publish ==>   success ");
            } catch (MqttException e) {
                e.printStackTrace();
                LogUtils.d(TAG, " publish ==>  e = " + e);
            }
        }
    }

    /**
     * 初始化
     */
    private void init(String host, String deviceuuid, boolean clean, List<String> topicList) {
        // When already connected, the host, client id and clean flag are ignored; each given topic
        // is only added and subscribed. For example, a second init with ["b"] while connected to
        // topics ["a"] leaves topics as ["a","b"].
        if (connectSuccess) {
            for (String topic : topicList) {
                subscribeOrUnsubscribeTopics(topic, "");
            }
            return;
        }
        isLiving = true;
        LogUtils.d(TAG, "  init ==> host = " + host + "  deviceuuid = " + deviceuuid + "  clean = " + clean);
        // The caller's list is copied, so later changes to it do not reach this service.
        topics = new ArrayList<>();
        if (topicList != null && topicList.size() > 0) {
            topics.addAll(topicList);
        }
        // A client from an earlier init (released, or still connecting or retrying) gives back its
        // service binding and receiver before it is replaced.
        if (mqttAndroidClient != null) {
            mqttAndroidClient.unregisterResources();
        }
        mqttAndroidClient = new MqttAndroidClient(this, host, deviceuuid);
        mqttAndroidClient.setCallback(mqttCallbackExtended);//设置监听订阅消息的回调
        mMqttConnectOptions = new MqttConnectOptions();
        mMqttConnectOptions.setCleanSession(clean);//设置是否清除缓存
        // The connect timeout is 10 s and the keep-alive interval is 20 s.
        mMqttConnectOptions.setConnectionTimeout(10);//设置超时时间，单位：秒
        mMqttConnectOptions.setKeepAliveInterval(20);//设置心跳包发送间隔，单位：秒

        doClientConnection();
    }

    /**
     * 连接MQTT服务器
     */
    private void doClientConnection() {
        try {
            // Posted retries also land here, so setting isDestroy or clearing isLiving stops them
            // when they run.
            if(isDestroy || !isLiving){
                return;
            }
            // There is no else branch because isConnectIsNormal posts its own retry when there is
            // no network.
            if (!mqttAndroidClient.isConnected() && isConnectIsNormal()) {
                try {
                    LogUtils.i(TAG, "doClientConnection  ==> start connect ");
                    // The connect call is asynchronous, and its outcome arrives in
                    // iMqttActionListener.
                    mqttAndroidClient.connect(mMqttConnectOptions, null, iMqttActionListener);
                } catch (MqttException e) {
                    LogUtils.i(TAG, "doClientConnection MqttException ==> ", e);
                    postDelayConnect();
                }
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "doClientConnection Exception " + e);
            // Any other exception, not just an MqttException, also schedules a retry.
            postDelayConnect();
        }
    }

    /**
     * 连接网络是否正常
     *
     * @return true，可用；false，不可用
     */
    private boolean isConnectIsNormal() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Returns false and also posts a retry as a side effect, so a caller must not post one as
        // well.
        if (info != null && info.isAvailable()) {
            String name = info.getTypeName();
            LogUtils.i(TAG, "当前网络名称：" + name);
            return true;
        } else {
            LogUtils.i(TAG, "没有可用网络");
            postDelayConnect();
            return false;
        }
    }

    private void postDelayConnect() {
        if (!isLiving) {
            return;
        }
        // Each call posts its own Runnable, and none is ever removed; stopping depends on the
        // isLiving and isDestroy checks when they run.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doClientConnection();
            }
        }, 1000 * 3);
    }

    private void subscribeOrUnsubscribeTopics(String subscribeTopic, String unSubscribeTopic) {
        LogUtils.d(TAG, "subscribeMainTopic =>  subscribeTopic = " + subscribeTopic + "  unSubscribeTopic = " + unSubscribeTopic+"  connect state = "+connectSuccess);
        // Because the unsubscribe comes first, passing the same topic for both ends with it
        // subscribed and kept in topics.
        unsubscribeTopic(unSubscribeTopic);
        subscribeTopic(subscribeTopic);
    }

    /**
     * 取消订阅
     *
     * @param unSubscribeTopic 取消订阅的主题
     */
    private void unsubscribeTopic(final String unSubscribeTopic) {
        // Without a connection, topics is left unchanged and a non-empty topic gets an immediate
        // false result.
        if (!connectSuccess) {
            if (!TextUtils.isEmpty(unSubscribeTopic)) {
                if (onResponse != null) {
                    onResponse.unsubscribeResult(unSubscribeTopic, false);
                }
            }
            return;
        }
        if (!TextUtils.isEmpty(unSubscribeTopic)) {
            if (topics != null && topics.contains(unSubscribeTopic)) {
                // The topic is removed before the server answers, so its messages stop being
                // forwarded even if the unsubscribe then fails.
                topics.remove(unSubscribeTopic);
            }
            try {
                mqttAndroidClient.unsubscribe(unSubscribeTopic, this, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        if (onResponse != null) {
                            onResponse.unsubscribeResult(unSubscribeTopic, true);
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        if (onResponse != null) {
                            onResponse.unsubscribeResult(unSubscribeTopic, false);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (onResponse != null) {
                    onResponse.unsubscribeResult(unSubscribeTopic, false);
                }
            }
        }
    }

    /**
     * 订阅主题
     *
     * @param subscribeTopic 订阅的主题
     */
    private void subscribeTopic(final String subscribeTopic) {

        // The topic is stored even while disconnected, so the false result below does not drop it;
        // subscribeTopics subscribes it on the next successful connect.
        if (!TextUtils.isEmpty(subscribeTopic) && topics != null && !topics.contains(subscribeTopic)) {
            topics.add(subscribeTopic);
        }
        if (!connectSuccess) {
            if (!TextUtils.isEmpty(subscribeTopic)) {
                if (onResponse != null) {
                    onResponse.subscribeResult(subscribeTopic, false);
                }
            }
            return;
        }
        if (!TextUtils.isEmpty(subscribeTopic)) {
            try {
                // QoS 1; the result comes back through the listener, not through the return value.
                mqttAndroidClient.subscribe(subscribeTopic, 1, this, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        if (onResponse != null) {
                            onResponse.responseMsg("结果订阅==》 topic = " + subscribeTopic + "  result = success ");
                            onResponse.subscribeResult(subscribeTopic, true);
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        if (onResponse != null) {
                            onResponse.responseMsg("结果订阅==》 topic = " + subscribeTopic + "  result = failure ");
                            onResponse.subscribeResult(subscribeTopic, false);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (onResponse != null) {
                    onResponse.responseMsg("结果订阅==》 topic = " + subscribeTopic + "  result = failure  ==>e = " + e);
                    onResponse.subscribeResult(subscribeTopic, false);
                }
            }
        }
    }

    private void subscribeTopics() {
        // Runs on every successful connect, including reconnects after connectionLost, so the
        // server gets the full list again each time.
        if (connectSuccess && topics != null && topics.size() > 0) {
            for (String topic : topics) {
                subscribeTopic(topic);
            }
        }
    }

    @Override
    public void onDestroy() {
        stopSelf();
        try {
            // Set before the disconnect so that any retry already posted does nothing when it
            // runs.
            isDestroy = true;
            if (mqttAndroidClient != null) {
                mqttAndroidClient.disconnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives back the client's binding to paho's service and its receiver.
        if (mqttAndroidClient != null) {
            // Runs even when the disconnect above threw, so the client's binding and receiver are
            // still given back.
            mqttAndroidClient.unregisterResources();
        }
        super.onDestroy();
    }
}
