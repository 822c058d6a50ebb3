/*
 * Game-facing result interface: onSuccess carries a code and a Bundle, and onFailure carries a
 * code and a message.
 */
package com.lanrato.h5gamessdk.callback;

import android.os.Bundle;

/**
 * 游戏接收 SDK 结果的回调
 */
public interface SDKCallback {
    void onSuccess(int code, Bundle data);

    void onFailure(int code, String msg);
}
