package com.valsato.cotf.canteen.speak;

/**
 * description: 语音播放回调
 *
 */
public interface HYITTSCallBack {
    /**
     * 播报结果回调
     * @param errorCode 播报结果码
     */
    void onCompleted(int errorCode);
}
