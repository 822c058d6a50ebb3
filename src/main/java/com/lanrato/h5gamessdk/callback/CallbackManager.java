/*
 * Process-wide registry that maps an integer type to one SDKCallback. Setting a type again
 * replaces the earlier callback, and an unset type reads as null.
 */
package com.lanrato.h5gamessdk.callback;

import android.util.SparseArray;

/**
 * 按类型保存游戏传入的回调（5：支付结果）
 */
public class CallbackManager {
    private static CallbackManager instance;
    private final SparseArray<SDKCallback> callbacks = new SparseArray<>();

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    public SDKCallback getCallback(int type) {
        return callbacks.get(type);
    }

    public void setCallback(int type, SDKCallback callback) {
        callbacks.put(type, callback);
    }
}
