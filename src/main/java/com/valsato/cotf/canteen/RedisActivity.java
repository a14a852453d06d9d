/*
 * Keeps one Jedis connection, opened lazily, to read and write per-card values in the
 * "canteen-nhsyxx" hash. connectRedis chooses the host from shared preferences, authenticates and
 * selects a database. getDateByCard and pushCardDateToRedis reconnect first when there is no live
 * connection, and they drop the connection after any exception so the next call tries again. Host,
 * port, password and database index are static, so every instance shares them.
 */
package com.valsato.cotf.canteen;

import android.text.TextUtils;

import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.cotf.canteen.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import redis.clients.jedis.Jedis;

public class RedisActivity extends NetworkActivity {

    private static final String TAG = "RedisActivity";

    /**
     * Static, so a host read once stays until a different non-empty value shows up in preferences.
     */
    private static String JEDIS_IP; // ip
    private static String JEDIS_PASSWORD = "REDIS_PASSWORD_PLACEHOLDER";
    private static int JEDIS_PORT = 60379; // 端口
    private static int JEDIS_DATABSE_Index = 1; // 数据库

    /**
     * jedis is non-null together with isConnected being true only after auth returned "OK". Every
     * failure path clears both.
     */
    private Jedis jedis;
    private boolean isConnected;

    public void connectRedis() {
        if (TextUtils.isEmpty(JEDIS_IP)) {
            JEDIS_IP = SPUtils.getInstance(getApplication()).getString("SP_REDIS_KEY");
            if (TextUtils.isEmpty(JEDIS_IP)) {
                JEDIS_IP = "redis.example";
            }
        } else {
            String newIp = SPUtils.getInstance(getApplication()).getString("SP_REDIS_KEY");
            // A new preference value replaces the host only when it is non-empty and different. An
            // empty preference keeps the last known host.
            if (!TextUtils.isEmpty(newIp) && !TextUtils.equals(newIp, JEDIS_IP)) {
                JEDIS_IP = newIp;
            }
        }
        connectRedis(JEDIS_IP, JEDIS_PORT, JEDIS_PASSWORD, JEDIS_DATABSE_Index);
    }

    private void connectRedis(String ip, int port, String password, int index) {
        LogUtils.d(TAG, " connectRedis  1  ");
        try {
            jedis = new Jedis(ip, port);
            String state = jedis.auth(password);
            // Redis answers "OK" to a successful AUTH. Only then is the numbered database selected
            // and the connection marked live.
            if (TextUtils.equals(state, "OK")) {
                isConnected = true;
                LogUtils.d(TAG, " connectRedis  2  databaseIndex = " + index);
                jedis.select(index);
            } else {
                jedis = null;
                isConnected = false;
            }
            LogUtils.d(TAG, " connectRedis 3 ");
        } catch (Exception e) {
            jedis = null;
            isConnected = false;
            LogUtils.d(TAG, " connectRedis  4  e = " + e);
        }
    }

    /**
     * 从redis获取数据
     *
     * @param cardNum 卡号
     * @return result 结果
     */
    public List<String> getDateByCard(String cardNum) {
        try {

            // A lost or never-opened connection is retried once here before any command is sent.
            if (jedis == null || !isConnected) {
                connectRedis();
            }

            LogUtils.d(TAG, " getDateByCard ==> jedis = " + (jedis != null) + "  isConnect = " + isConnected);

            // Null means Redis could not be reached. An empty list, returned below, means the card
            // has no entry.
            if (jedis == null || !isConnected) {
                return null;
            }
            LogUtils.d(TAG, " getDateByCard ==> 2 ");
            List<String> result;
            // hmget with a single field returns a list with one value, the one stored by
            // pushCardDateToRedis for this card.
            if (jedis.hexists("canteen-nhsyxx", cardNum)) {
                LogUtils.d(TAG, " getDateByCard ==> 3 ");
                result = jedis.hmget("canteen-nhsyxx", cardNum);
                LogUtils.d(TAG, " getDateByCard ==> 4 ");
            } else {
                result = new ArrayList<>();
            }
            return result;
        } catch (Exception e) {
            // Clearing the connection state after any error makes the next call reconnect instead
            // of reusing a broken socket.
            LogUtils.d(TAG, " getDateByCard ==> e = " + e);
            jedis = null;
            isConnected = false;
            return null;
        }
    }

    /**
     * 设置卡号数据到redis
     *
     * @param cardNum 卡号
     * @param time    时间
     */
    public void pushCardDateToRedis(String cardNum, long time) {
        try {
            // Reconnects if needed. If that fails, the method returns silently and the write is
            // lost.
            if (jedis == null || !isConnected) {
                connectRedis();
            }
            LogUtils.d(TAG, " pushCardDateToRedis ==> 2  ");
            if (jedis == null || !isConnected) {
                return;
            }
            // The time is stored as decimal text under the card number, replacing any earlier
            // value for that card.
            jedis.hset("canteen-nhsyxx", cardNum, time + "");
        } catch (Exception e) {
            LogUtils.d(TAG, " pushCardDateToRedis ==> e = " + e);
            jedis = null;
            isConnected = false;
        }
    }

}
