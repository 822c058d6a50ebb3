/*
 * Serializes the device brand, model, manufacturer, OS release and API level into one JSON string.
 */
package com.lanrato.h5gamessdk.model;

import android.os.Build;

import org.json.JSONObject;

/**
 * 设备信息，随订单上报
 */
public class DeviceInfo {
    public String getDeviceInfo() {
        JSONObject json = new JSONObject();
        // JSONObject.put declares JSONException, hence the catch. On a failure, the keys added
        // before it are still returned.
        try {
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
