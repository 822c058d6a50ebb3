/*
 * Looks up endpoint addresses by key in the game.cfg asset, through the context held by
 * SDKAppManager.
 */
package com.lanrato.h5gamessdk.manager;

import com.gamesdk.baselibs.utils.SDKUtil;

/**
 * 接口地址，读取自 assets/game.cfg
 */
public class UrlManager {
    private static UrlManager instance;

    public static synchronized UrlManager getInstance() {
        if (instance == null) {
            instance = new UrlManager();
        }
        return instance;
    }

    public String getUrlByName(String name) {
        // Re-reads the file on every call. A missing file or a missing key gives an empty string,
        // not null.
        return SDKUtil.readProperties(SDKAppManager.getInstance().getContext(), "game.cfg").getProperty(name, "");
    }
}
