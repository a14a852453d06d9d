package com.valsato.cotf.canteen.service;

import com.valsato.cotf.canteen.util.LogUtils;

/**
 * WebSocket 管理(单例)。目前没有任何代码打开连接，disconnect 只记录日志。
 */
public class WsManager {

    private static final String TAG = "WsManager";

    private static final WsManager INSTANCE = new WsManager();

    private WsManager() {
    }

    public static WsManager getInstance() {
        return INSTANCE;
    }

    public void disconnect() {
        LogUtils.d(TAG, " disconnect ==> no open connection ");
    }
}
