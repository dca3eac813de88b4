/*
 * Reads device and build details and returns each one as a string, with the NULL marker in place
 * of missing values. Instance methods share one TelephonyManager, fetched when the lazily created
 * singleton is built. The static helpers read Build fields or take a Context. getDeviceId can
 * append random digits in one app mode, so its result can change from call to call.
 */
package com.baidu.music.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.phone.App;

import java.util.Random;

public class DeviceUtil {
    private static DeviceUtil mInstance;

    /**
     * Placeholder returned in place of a missing or empty value.
     */
    public static final String NULL = "NULL";

    // 缓存的SDK版本号，-1表示尚未读取
    private static int SDK_VERSION_CODE = -1;

    Context mContext;

    private DeviceUtil() {
        mContext = BaseApplication.getAppContext();
        mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Created on the first call and returned on every later call.
     */
    public static DeviceUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceUtil();
        }
        return mInstance;
    }

    TelephonyManager mTm;

    public static String getPhoneVersion() {
        String dv = Build.MODEL;
        if (dv == null || dv.length() == 0) {
            dv = NULL;
        }
        return dv;
    }

    public static String getSdkVersion() {
        String sv = Build.VERSION.RELEASE;
        if (sv == null || sv.length() == 0) {
            sv = NULL;
        }
        return sv;
    }

    public String getPhoneType() {
        String phoneType = NULL;
        // Only GSM gets a name; every other phone type returns NULL.
        int type = mTm.getPhoneType();
        if (type == TelephonyManager.PHONE_TYPE_GSM) {
            phoneType = "GSM";
        }
        return phoneType;
    }

    public String getDeviceId() {
        String dv = mTm.getDeviceId();
        if (dv == null || dv.length() == 0) {
            dv = NULL;
        }
        // When App.isOemcApp() returns true, 15 random digits replace a missing ID and 10 are
        // added to a real one, so a 15-character ID becomes 25 characters and the result changes
        // on each call.
        if(App.isOemcApp()){
            if(NULL.equals(dv)){
                dv=getRandomString(15);
            }else{
                dv+=getRandomString(10);
            }
        }
        return dv;
    }

    /**
     * Builds length decimal digits, each 0 to 9, from a new Random; a zero or negative length
     * gives an empty string.
     */
    public static String getRandomString(int length) {
        Random random = new Random();
        String tempS = "";
        for (int cntr = 0; cntr < length; cntr++) {
            int tempi = random.nextInt(10);
            tempS += String.valueOf(tempi);
        }
        return tempS;
    }

    public String getNetworkType() {
        String netType = NULL;
        int type = mTm.getNetworkType();
        // Only GPRS, EDGE and UMTS get names; any other network type returns NULL.
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                netType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netType = "UMTS";
                break;
            default:
                break;
        }
        return netType;
    }

    public static int getSdkVersionInt() {
        // The value is parsed once and then cached, with -1 meaning not yet read; an API level
        // string of "19" gives 19.
        if (SDK_VERSION_CODE <= 0) {
            SDK_VERSION_CODE = Integer.parseInt(Build.VERSION.SDK);
        }
        return SDK_VERSION_CODE;
    }

    /**
     * @param context 上下文
     * @return 如果是模拟器 返回true
     */
    public static boolean isEmulator(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        boolean isEmulator = false;
        // Reports an emulator when the device ID is null or equals the fixed literal checked here.
        if (imei == null || imei.equals("000000000000000")){
            isEmulator = true;
        }
        return isEmulator;
    }
    
    public static String getMACAddress(Context contenxt) {
        // A null context gives an empty string, while a missing Wi-Fi service or connection info
        // gives null.
        if (contenxt == null) {
            return "";
        }
        // get mac address
        String macAddress = null;
        WifiManager wifiMgr = (WifiManager) contenxt.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        if (null != wifiInfo) {
            macAddress = wifiInfo.getMacAddress();
        }
        return macAddress;
    }
}
