package com.valsato.cotf.canteen.bean;

/**
 * MQTT 消息内容，例如 {"key":"HY_Canteen_Sync"}
 */
public class MqttKeyBean {

    private String key;

    public String getKey() {
        return key;
    }
}
