/*
 * Singleton holding the context that UrlManager and AntiAddictionManager read for asset lookups
 * and dialogs. It stays null until setContext is called.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;

/**
 * 保存游戏传入的 Activity
 */
public class SDKAppManager {
    private static SDKAppManager instance;
    private Context context;

    public static synchronized SDKAppManager getInstance() {
        if (instance == null) {
            instance = new SDKAppManager();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces any earlier context, which the static instance then keeps for as long as the
     * process runs.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
