/*
 * Holds the game's Activity and its game.cfg settings for the rest of the SDK. init must run
 * before UrlManager, AccountManager or AntiAddictionManager is used, because they read the config
 * or context from here. init also copies the package name and game ids into UserInformation and
 * then starts PayManager.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;

import com.gamesdk.baselibs.utils.SDKUtil;
import com.lanrato.h5gamessdk.model.UserInformation;

import java.util.Properties;

/**
 * SDK 入口：游戏在主线程以自己的 Activity 调用 init
 */
public class SDKAppManager {

    private static SDKAppManager instance;

    /**
     * getContext returns null until init has run.
     */
    private Activity activity;
    private Properties config;

    public static synchronized SDKAppManager getInstance() {
        if (instance == null) {
            instance = new SDKAppManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        // A missing game.cfg leaves config empty, so both game ids become empty strings.
        config = SDKUtil.readPropertites(activity, "game.cfg");
        UserInformation.getInstance().setData_package_name(activity.getPackageName());
        UserInformation.getInstance().setData_c_game_id(config.getProperty("C_GAME_ID", ""));
        UserInformation.getInstance().setData_fx_c_game_id(config.getProperty("FX_C_GAME_ID", ""));
        // PayManager.init runs last, once config and UserInformation hold this game's values.
        PayManager.getInstance().init(activity);
    }

    /**
     * 游戏的 Activity，支付宝 PayTask 需要 Activity
     */
    public Context getContext() {
        return activity;
    }

    /**
     * init 时读取的 game.cfg
     */
    Properties getConfig() {
        return config;
    }
}
