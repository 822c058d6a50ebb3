/*
 * Receives one request outcome: a parsed result on success, otherwise an error message.
 */
package com.gamesdk.baselibs.network;

/**
 * 网络请求结果回调，在主线程调用
 */
public interface DataCallback<T> {
    void callbackSuccess(T paramObject);

    void callbackError(String paramString);
}
