package com.gamesdk.baselibs.network.model;

import android.content.Context;

import java.util.HashMap;

/**
 * 一次网络请求：地址与表单参数
 */
public class RequestModel {

    private final String url;
    /**
     * The map is kept as passed, not copied, so the caller's later changes show up in the request.
     */
    private final HashMap<String, Object> params;

    /**
     * Every caller passes false for the last argument, and no request reads it or the context.
     */
    public RequestModel(String url, Context context, HashMap<String, Object> params, boolean showLoading) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
}
