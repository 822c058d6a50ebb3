/*
 * Loads a properties file from the app assets as UTF-8, logging and swallowing any failure.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class SDKUtil {
    /**
     * 读取 assets 下的配置文件，文件不存在时返回空配置
     */
    public static Properties readProperties(Context context, String fileName) {
        // Created before the try so that a missing file or a read error still returns a non-null
        // Properties with no keys.
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(fileName);
            // Reading through a UTF-8 reader lets values hold non-Latin text, which load on a raw
            // byte stream would read as ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (Exception e) {
            Logger.printErrorLog("SDKUtil", "read " + fileName + " failed: " + e);
        }
        return properties;
    }
}
