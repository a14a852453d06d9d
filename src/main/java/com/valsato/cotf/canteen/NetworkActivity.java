package com.valsato.cotf.canteen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valsato.cotf.canteen.bean.EventNetBean;
import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.cotf.canteen.util.NetStateUtils;
import com.valsato.icompusservice.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络监听：启动时和每次网络变化时更新 BaseApplication 的网络状态，网络变化时通过 EventBus 发送 EventNetBean。
 */
public class NetworkActivity extends BaseActivity {

    private static final String TAG = "NetworkActivity";

    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean before = BaseApplication.getInstance().getNetConnect();
            boolean connected = NetStateUtils.isNetworkConnected(getApplicationContext());
            BaseApplication.getInstance().setNetConnect(connected);
            LogUtils.d(TAG, " onReceive ==> connected = " + connected + "  initial = " + isInitialStickyBroadcast());
            // 注册时系统立即补发的粘性广播不算网络变化
            if (isInitialStickyBroadcast()) {
                return;
            }
            EventBus.getDefault().post(new EventNetBean(before != connected));
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().setNetConnect(NetStateUtils.isNetworkConnected(getApplicationContext()));
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }
}
