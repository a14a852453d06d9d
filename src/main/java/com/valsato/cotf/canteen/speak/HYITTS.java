package com.valsato.cotf.canteen.speak;

/**
 * description: 文字播报器接口
 *
 */
public interface HYITTS {
    //播放语音
    void playText(String content);
    //是否正在播放语音
    boolean isPlaying();
    //停止语音播放
    void stopSpeak();
    //销毁
    void destroy();
    //初始化
    void init();
    //设置回调
    void setCallback(HYITTSCallBack callback);
}
