/*
 * Payload that carries only the device id.
 */
package com.valsato.cotf.canteen.bean;

public class HeartBean {

    public String deviceId;

    public HeartBean(String deviceId) {
        this.deviceId = deviceId;
    }


}
