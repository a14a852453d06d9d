/*
 * Parsed from the checkVersion response. The JSON keys must match these field names exactly, since
 * none of them are renamed.
 */
package com.valsato.cotf.canteen.bean;

/**
 * 版本接口实体类
 */

public class VersionBean {

    public int versionCode;
    public String versionName;
    public String url;
    public String type;
    public String school_home_url;

    /**
     * Plain string from the version response, stored without parsing.
     */
    public String redis;

    @Override
    public String toString() {
        return "VersionBean{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                ", school_home_url='" + school_home_url + '\'' +
                ", redis='" + redis + '\'' +
                '}';
    }
}
