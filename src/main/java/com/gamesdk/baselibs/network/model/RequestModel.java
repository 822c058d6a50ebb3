/*
 * Holds one request's target URL and form parameters, which DoRequestUtils.post reads to build and
 * send the body.
 */
package com.gamesdk.baselibs.network.model;

import android.content.Context;

import java.util.HashMap;

/**
 * 一次网络请求：地址、上下文和表单参数
 */
public class RequestModel {
    private final String url;
    private final Context context;
    private final HashMap<String, Object> params;
    private final boolean showLoading;

    public RequestModel(String url, Context context, HashMap<String, Object> params, boolean showLoading) {
        this.url = url;
        this.context = context;
        this.params = params;
        this.showLoading = showLoading;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the caller's map itself rather than a copy, so changing it before the background
     * thread reads it changes what gets posted.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }
}
