/*
 * Reads device and app details for a given Context: the OS release and model from Build, the app's
 * versionName from PackageManager, and the telephony device ID.
 */
package com.cyvitix.otakucamera.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class AndroidSystemInfo {
    private final Context context;

    public AndroidSystemInfo(Context context) {
        super();
        this.context = context;
    }
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
    public String getModel() {
        return Build.MODEL;
    }
    public String getAppVersionName() {
        // Stays empty if the package lookup throws NameNotFoundException.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
    public String getIMEI() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission and can return null on devices without
        // a telephony ID; null is replaced with "none" so callers get text.
        String deviceId = mTelephonyMgr.getDeviceId();
        if(deviceId == null){
        	deviceId = "none";
        }
        return deviceId;
    }
}
