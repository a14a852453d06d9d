package com.valsato.cotf.canteen.bean;

/**
 * 服务器上的设备信息(sync/download/device 的 result)，本地缓存在 SP_DEVICE_SERVER_INFO_KEY
 */
public class DeviceServerInfoBean {

    private String schoolId;
    private String deviceId;
    private String deviceIp;
    private String deviceVersion;
    private String deviceName;
    /**
     * 流水保存的月数
     */
    private int saveTime;

    public DeviceServerInfoBean(String schoolId, String deviceId, String deviceIp, String deviceVersion) {
        this.schoolId = schoolId;
        this.deviceId = deviceId;
        this.deviceIp = deviceIp;
        this.deviceVersion = deviceVersion;
    }

    public int getSaveTime() {
        return saveTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    @Override
    public String toString() {
        return "DeviceServerInfoBean{" +
                "schoolId='" + schoolId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceIp='" + deviceIp + '\'' +
                ", deviceVersion='" + deviceVersion + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", saveTime=" + saveTime +
                '}';
    }
}
