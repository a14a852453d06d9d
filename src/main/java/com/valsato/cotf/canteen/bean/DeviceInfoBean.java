package com.valsato.cotf.canteen.bean;

/**
 * 上传设备信息(sync/upload/device 的请求体)
 */
public class DeviceInfoBean {

    public String schoolId;
    public String deviceId;
    public String deviceIp;
    public String deviceVersion;

    public DeviceInfoBean(String schoolId, String deviceId, String ip, String version) {
        this.schoolId = schoolId;
        this.deviceId = deviceId;
        this.deviceIp = ip;
        this.deviceVersion = version;
    }
}
