/*
 * Machine-level helpers that find an IPv4 address from eth0, Wi-Fi or any interface, hide or show
 * the system bars, and schedule power-off and power-on on one device model. The system-bar and
 * power calls branch on Build.MODEL and do nothing for models they don't name. The 3Q-M282 paths
 * send broadcasts with the action android.intent.action.sendkey and extras instead of setting
 * window flags. For power scheduling, startupOrShutdownSetting first has timeHandleHelper write
 * the static HYShutdownTime and HYStartupTime, then broadcasts those values, so the statics carry
 * the data between the two steps.
 */
package com.valsato.cotf.canteen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;

/**
 * describe: 处理机器底层工具
 */

public class DeviceUtil {

    /**
     * Shared output of timeHandleHelper, read by startupOrShutdownSetting. Both keep their last
     * values and are null before the first successful parse.
     */
    public static String HYShutdownTime;
    public static String HYStartupTime;
    /**
     * The pattern both for parsing the incoming times and for formatting the broadcast ones, so
     * inputs must match it.
     */
    public static String HYTimeStyle = "yyyy/MM/dd HH:mm";

    /**获取脚本机器IP*/
    public static String getIpAdress(Context context){
        // Tries eth0, then Wi-Fi, then any interface, and returns the first non-null address; null
        // means none was found.
        String ip = null;
        try {
            // 获取eth0设备的ip
            ip = getLocalIpAddress();
            if (ip != null) return ip;
            // 获取wlan0设备的ip
            ip = getWifiIp(context);
            if (ip != null) return ip;
            // 获取mobile设备的ip
            ip = getMobileIpAddress();
            if (ip != null) return ip;
        } catch (Exception e) {
            return ip;
        }
        return ip;
    }

    /**
     * 获取eth0的ip地址
     */
    public static String getLocalIpAddress() {
        try {
            // Only the interface whose display name is exactly eth0 is searched. The first
            // non-loopback IPv4 address on it wins, and IPv6 addresses are skipped.
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                if (intf.getDisplayName().equals("eth0")) {
                    for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
                            .hasMoreElements(); ) {
                        InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            return null;
        }
        return null;
    }

    /**
     * 获取wlan0的ip地址
     * @param context Context
     */
    public static String getWifiIp(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Null lets getIpAdress fall through to the next source, also when Wi-Fi is on but has
            // no address (0). Any exception also yields null.
            if(!wm.isWifiEnabled()){
                return null;
            }
            WifiInfo wi = wm.getConnectionInfo();
            int ipAddress = wi.getIpAddress();
            return ipAddress == 0 ? null : intToIp(ipAddress);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将int类型的IP转换成String类型
     */
    private static String intToIp(int i) {
        // Reads the bytes lowest first: for example, 0x0100A8C0 gives 192.168.0.1. Masking each
        // shifted value with 0xFF removes the sign bits of a high byte of 128 or more.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 获取mobile的ip地址
     */
    public static String getMobileIpAddress() {
        try {
            // Unlike getLocalIpAddress, this searches every interface in enumeration order, so it
            // can also return an eth0 or Wi-Fi address. It returns the first non-loopback IPv4
            // address found.
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }


    // ****************************3Q_M282******************************************************************

    /** 白牌3Q机器M282取消关机(广播取消)*/
    private static void whiteDeviceM282CancelShutdown(Context context) {
        // The four M282 helpers share one broadcast action and differ only in the keycode and
        // extras they add; what the device does with them depends on the receiver of that
        // broadcast.
        Intent intent = new Intent("android.intent.action.sendkey");
        intent.putExtra("keycode", 1249);
        intent.putExtra("shutdownmode", 0);
        context.sendBroadcast(intent);
    }
    /** 白牌3Q机器M282取消开机(广播取消)*/
    private static void whiteDeviceM282CancelStartup(Context context) {
        Intent intent = new Intent("android.intent.action.sendkey");
        intent.putExtra("keycode", 1248);
        context.sendBroadcast(intent);
    }
    // M282机器关机(广播)
    private static void whiteDeviceM282Shutdown(Context context,String times) {
        // times is the text produced by timeHandleHelper in HYTimeStyle; shutdownmode is 1 here
        // and 0 in the cancel broadcast.
        Log.d("app","------------关机时间:"+times);
        Intent intent = new Intent("android.intent.action.sendkey");
        intent.putExtra("keycode", 1249);
        intent.putExtra("shutdowntime", times);
        intent.putExtra("shutdownmode", 1);
        context.sendBroadcast(intent);
    }
    // M282机器开机(广播)
    private static void whiteDeviceM282Startup(Context context,String times) {
        Log.d("app","------------开机时间:"+times);
        // Startup sends powerontime and no mode extra, unlike shutdown.
        Intent intent = new Intent("android.intent.action.sendkey");
        intent.putExtra("keycode", 1247);
        intent.putExtra("powerontime", times);
        context.sendBroadcast(intent);
    }
    // ****************************3Q_M282########END########*********************************************



    /** 处理机器底层库:白牌
     * 解决白牌机器底部系统栏设置
     */
    public static void helpHideWhiteBar(Context context,boolean isHide) {
        Log.d("app-","-----helpHideWhiteBar----"+ isHide);
        // Both branches send the same keycode and differ only in state: 1 when hiding, 0 when
        // showing.
        if (isHide) {
            //去掉白牌机器底部系统栏(直接将其拉到外部)
            Intent intent = new Intent("android.intent.action.sendkey");
            intent.putExtra("keycode", 1239);
            intent.putExtra("state", 1);
            context.sendBroadcast(intent);
        }else{
            //显示白牌机器底部系统栏
            Intent intent = new Intent("android.intent.action.sendkey");
            intent.putExtra("keycode", 1239);
            intent.putExtra("state", 0);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 构架帮助处理隐藏/显示系统栏
     * @param isHide  true:隐藏系统栏 false:显示系统栏
     */
    public static void helpHideSystemBar(Context context, boolean isHide) {
        Log.d("app", "  device model type ==> " + Build.MODEL + "  isHide ==> " + isHide);
        // Only two models are handled, and any other model does nothing. On yx_rk3288, a Context
        // that is not an Activity also does nothing, because the window flags need an Activity.
        switch (Build.MODEL) {
            case "3Q-M282"://此处对应白牌机器的标准
                helpHideWhiteBar(context, isHide);
                break;
            case "yx_rk3288":
                if (context instanceof Activity) {
                    setNavigationBarVisible((Activity)context, isHide);
                }
                break;
        }
    }

    /**
     * 构架帮助处理开机启动以及关机
     */
    public static void startupOrShutdownSetting(final Context context,String startupTime ,String shutdownTime) {
        //0.原始的时间
        Log.d("app", "1.origin关-开机设置"+shutdownTime+"-"+startupTime);
        //1.白牌处理显示的时间
        switch (Build.MODEL) {
            // Order matters: timeHandleHelper must fill HYShutdownTime and HYStartupTime before
            // the broadcasts read them. If parsing fails, the broadcasts carry the previous
            // values, or null the first time.
            case "3Q-M282"://此处对应白牌机器的标准
                // M282机器设置开关机，暂时只适用于M282机器
                timeHandleHelper(startupTime,shutdownTime);
                Log.d("app", "2.white(时间处理String)关-开机设置"+HYShutdownTime+"-"+HYStartupTime);
                whiteDeviceM282Shutdown(context,HYShutdownTime);
                whiteDeviceM282Startup(context,HYStartupTime);
                break;
        }
    }

    /**时间格式化***处理时间显示的差异化：目前就唯一的差别显示M282时间处理和其他设备处理方式不一样*/
    private static void timeHandleHelper(final String startupTime, final String shutdownTime) {

        // With no time zone set, the format starts in the device default zone.
        SimpleDateFormat format = new SimpleDateFormat(HYTimeStyle);
        Calendar shutdownTimeCalendar = Calendar.getInstance();
        //时间处理(仅白牌M282机器)
        switch (Build.MODEL) {
            case "3Q-M282"://此处时间时间处理差异化对应白牌机器的标准
                Log.d("app", "2222 誉双开关机时间处理！！！");
                try {
                    // Both inputs are parsed once here, so a malformed or mismatched string throws
                    // ParseException before either static changes. This first value of time is
                    // overwritten before it is read.
                    long time = format.parse(startupTime).getTime();
                    shutdownTimeCalendar.setTimeInMillis(format.parse(shutdownTime).getTime());
                    format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    // Parsing and formatting in the same GMT+8 zone gives the shutdown time back
                    // unchanged in HYTimeStyle, so 22:00 stays 22:00.
                    HYShutdownTime = format.format(format.parse(shutdownTime).getTime());//处理关机时间格式
                    // Startup is parsed as GMT+8 and formatted in GMT+0, so it comes out 8 hours
                    // earlier: 08:30 becomes 00:30 the same day, and 06:00 becomes 22:00 the
                    // previous day.
                    time = format.parse(startupTime).getTime();
                    format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                    HYStartupTime = format.format(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }





    //*********************************************系统栏统一设置开始*******************************************
    /** 设置系统栏的显示与隐藏(目前系统栏都是相同处理，故统一) */
    public static void setSystemUIState(Activity activity,Boolean isHide) {
        //底部系统栏:是否隐藏
        setNavigationBarVisible(activity, isHide);
    }

    //隐藏和显示状态栏解决方案
    public static void setStatusBarVisible(Activity activity,boolean isHide){
        // Hiding also sets the full-screen and stable layout flags along with sticky immersion.
        // Showing keeps IMMERSIVE_STICKY and LAYOUT_STABLE but drops both full-screen flags.
        if(isHide){
            //隐藏状态栏，全屏布局并保持粘性沉浸式
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }else{
            // Each call replaces all UI flags on the decor view, so this also clears any
            // navigation-bar flags set by setNavigationBarVisible.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    //隐藏和显示底部导航栏解决方案
    public static void setNavigationBarVisible(Activity activity,boolean isHide){
        LogUtils.d("Device", " setNavigationBarVisible isHide = " + isHide);
        // true hides both bars, with sticky immersion letting a swipe show them briefly.
        // SYSTEM_UI_FLAG_VISIBLE (0) clears every flag, including those from setStatusBarVisible.
        if (isHide) {
            //隐藏导航栏和状态栏(粘性沉浸式)
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            // 状态栏和导航栏，显示出来
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

    }

    //*********************************************系统栏统一设置结束*******************************************

}
