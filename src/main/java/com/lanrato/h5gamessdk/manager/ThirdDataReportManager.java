/*
 * Singleton whose purchase report writes the amount to the info log under its tag; an amount of 12
 * gives report purchase money:12.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;

import com.gamesdk.baselibs.utils.Logger;

/**
 * 第三方数据平台付费上报的替身：第三方服务在此无法接入，只记录日志。
 */
public class ThirdDataReportManager {
    private static final String TAG = "ThirdDataReportManager";
    private static ThirdDataReportManager instance;

    public static synchronized ThirdDataReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThirdDataReportManager();
        }
        return instance;
    }

    public void reportPurchase(String money) {
        Logger.printLog(TAG, "report purchase money:" + money);
    }
}
