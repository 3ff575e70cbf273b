/*
 * Looks up server URLs by key in game.cfg, such as SDK_REAL_NAME_URL. An absent key gives an empty
 * string, and SDKAppManager.init must run first.
 */
package com.lanrato.h5gamessdk.manager;

/**
 * 服务器地址，取自 game.cfg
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
        return SDKAppManager.getInstance().getConfig().getProperty(name, "");
    }
}
