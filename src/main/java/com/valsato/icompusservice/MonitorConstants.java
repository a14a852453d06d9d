package com.valsato.icompusservice;

public class MonitorConstants {
    /**
     * Must stay equal to the action string ServiceFirst broadcasts, or LauncherBroadcast ignores
     * it.
     */
    public  static final  String MONITOR_SERVICE_ACTION = "valsato.compus.launcher.action";
}
