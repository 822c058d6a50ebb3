/*
 * Thin wrappers over android.util.Log at the info, error and debug levels that pass the tag and
 * message through unchanged.
 */
package com.gamesdk.baselibs.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class Logger {
    public static void printLog(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void printErrorLog(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printDebugLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
