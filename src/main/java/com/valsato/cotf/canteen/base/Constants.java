/*
 * Groups app-wide settings into nested static classes: the server address, storage file and key
 * names, photo folder names, request parameter keys with sync intervals, and MQTT topic and
 * message keys. Fields declared without final, such as IP, Sign, TopicHead and the two interval
 * values, can be reassigned at runtime.
 */
package com.valsato.cotf.canteen.base;

public class Constants {

    public static class Server_Param {
        public static String IP = "app.canteen.example/canteen-ws/";
        public static String PORT = "";
        /**
         * Computed once when Server_Param is initialized. Reassigning IP afterwards does not
         * change ROOT_URL, and PORT is never appended to it.
         */
        public static String ROOT_URL = "http://" + IP;

    }

    public static class SP_CONFIG {
        public static final String SP_NAME = "SP_TABLE_INFO";
        public static final String SP_TEACHER_SYNC_TIME_KEY = "SP_TEACHER_SYNC_TIME_KEY";
        public static final String SP_CARD_SYNC_TIME_KEY = "SP_CARD_SYNC_TIME_KEY";
        public static final String SP_SERVER_SHOP_RULE_KEY = "SP_SERVER_SHOP_RULE_KEY";
        public static final String SP_DEVICE_SERVER_INFO_KEY = "SP_DEVICE_SERVER_INFO_KEY";
        public static final String SP_REDIS_KEY = "SP_REDIS_KEY";
        public static final String SP_MQTT_Topic = "SP_MQTT_Topic";

    }

    public static class FILE_CONFIG {
        public static final String TEACHER_PHOTO = "Teacher_Photo";
        public static final String CV_PHOTO = "CV_Photo";

    }


    public static class Request_Param {
        public static final String HEADER_SCHOOLID_KEY = "schoolId";
        public static final String HEADER_DEVICEID_KEY = "deviceId";
        public static final String HEADER_PARAM_STR = "paramStr";
        public static final String HEARDER_SIGN_KEY = "sign";
        /**
         * Mutable default signature value, sent under the key named by HEARDER_SIGN_KEY.
         */
        public static String Sign = "123";
        public static final String HEADER_PRESYNCTIME_KEY = "preSyncTime";
        /**
         * 5 × 60 × 1000 = 300000, i.e. five minutes in milliseconds. interval_time_push gives
         * 60000, i.e. one minute.
         */
        public static long interval_time = 5 * 60 * 1000;
        public static long interval_time_push = 1 * 60 * 1000;
    }


    public static class Base {
        /**
         * Mutable prefix for topic names.
         */
        public static String TopicHead = "/topic/";

        public static final String Mqtt_Response_Key_Update = "HY_Canteen_Sync";
        public static final String Mqtt_Response_Key_Sync_Shop_Rule = "HY_Canteen_Shop_Rule";
        public static final String Mqtt_Response_Key_Post_local_Record = "HY_Canteen_All_Record";
        public static final String Mqtt_Response_Key_UpdateDeviceInfo = "HY_Canteen_Device_info";


        public static final String DeviceOnline = "online";
        public static final String DeviceOffline = "offline";
        /**
         * 3 × 60 × 1000 = 180000 ms (three minutes). DELAY_TIME below is 15 × 60 × 1000 = 900000
         * ms (fifteen minutes).
         */
        public static final long HEART_TIME = 3 * 60 * 1000;
        public static final long DELAY_TIME = 15 * 60 * 1000;


        public static final String Bean_Key = "Bean_Key";

    }

}
