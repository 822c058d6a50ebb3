/*
 * Builds the common parameter map for an Alipay order: app id, fixed charset and version,
 * signature type and the current time.
 */
package com.lanrato.h5gamessdk.alipay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝订单公共参数
 */
public class OrderInfoUtil {
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2) {
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("app_id", appId);
        keyValues.put("charset", "utf-8");
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // A new formatter on each call means no SimpleDateFormat is shared between threads. The
        // time uses the device's default time zone.
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        keyValues.put("version", "1.0");
        return keyValues;
    }
}
