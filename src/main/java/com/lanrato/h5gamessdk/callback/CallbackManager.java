/*
 * Process-wide registry that maps an int slot to one of the game's SDKCallback objects. The
 * example registers its payment callback in slot 5.
 */
package com.lanrato.h5gamessdk.callback;

import android.util.SparseArray;

/**
 * 按编号保存游戏注册的回调，支付结果使用 5 号
 */
public class CallbackManager {

    private static CallbackManager instance;

    private final SparseArray<SDKCallback> callbacks = new SparseArray<>();

    private CallbackManager() {
    }

    public static synchronized CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    public void setCallback(int slot, SDKCallback callback) {
        // Registering the same slot again replaces the earlier callback.
        callbacks.put(slot, callback);
    }

    public SDKCallback getCallback(int slot) {
        // Returns null for a slot nobody registered.
        return callbacks.get(slot);
    }
}
