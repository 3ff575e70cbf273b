package com.lanrato.h5gamessdk.manager;

import com.gamesdk.baselibs.utils.SDKUtil;

/**
 * 账号相关设置，取自 game.cfg
 */
public class AccountManager {

    private static AccountManager instance;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public boolean isShowLogo() {
        return Boolean.parseBoolean(SDKUtil.readPropertites(SDKAppManager.getInstance().getContext(), "game.cfg")
                .getProperty("SHOW_LOGO", "false"));
    }
}
