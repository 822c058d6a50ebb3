/*
 * Singleton whose three payment report methods each write one info line under its tag: a count, an
 * amount, or a bare event.
 */
package com.lanrato.h5gamessdk.manager;

import com.gamesdk.baselibs.utils.Logger;

/**
 * 广点通（广告平台）付费上报的替身：广告服务在此无法接入，只记录日志。
 */
public class GDTReportManager {
    private static final String TAG = "GDTReportManager";
    private static GDTReportManager instance;

    public static synchronized GDTReportManager getInstance() {
        if (instance == null) {
            instance = new GDTReportManager();
        }
        return instance;
    }

    public void reportGDTPayNumData() {
        Logger.printLog(TAG, "report pay num");
    }

    /**
     * The amount is logged exactly as given, with no parsing or check.
     */
    public void reportGDTPayData(String money) {
        Logger.printLog(TAG, "report pay money:" + money);
    }

    public void reportGDTPayData() {
        Logger.printLog(TAG, "report pay");
    }
}
