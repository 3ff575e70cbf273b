/*
 * Receives either one parsed result or an error text from DoRequestUtils.doRequest.
 */
package com.gamesdk.baselibs.network;

/**
 * 网络请求结果回调，两个方法都在主线程调用
 */
public interface DataCallback<T> {

    void callbackSuccess(T result);

    void callbackError(String error);
}
