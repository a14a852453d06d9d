package com.valsato.cotf.canteen;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valsato.cotf.canteen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1303;
  public static final String VERSION_NAME = "13.03";
  
  public static final boolean LogOpen = true;
  public static final String VersionUrl = "http://cdn.vendor-host.example/apps/version/";
  public static final String VersionPath = "canteen-version-school.json";
  public static final String HostUrl = "api.school-host.example/canteen-ws/";
  
  public static final String MQttTopicEnd = "/canteen/nhsyxx";
  public static final String MQttHost = "tcp://mqtt.vendor-host.example:61883";
  public static final String RedisKey = "canteen-nhsyxx";
}
