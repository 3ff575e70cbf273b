/*
 * Builds a JSON text of the device model, brand, Android release and API level from
 * android.os.Build.
 */
package com.lanrato.h5gamessdk.model;

import android.os.Build;

import org.json.JSONObject;

/**
 * 设备信息，下单时作为 h5_tj_data 上报
 */
public class DeviceInfo {

    public String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (Exception mE) {
            mE.printStackTrace();
        }
        return info.toString();
    }
}
