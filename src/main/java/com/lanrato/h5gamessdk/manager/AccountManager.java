/*
 * Lazily created singleton that reads account flags from the game.cfg loaded by
 * SDKAppManager.init.
 */
package com.lanrato.h5gamessdk.manager;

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
        // Only the text true, in any case, turns it on. Before init, getConfig is null and this
        // throws.
        return Boolean.parseBoolean(SDKAppManager.getInstance().getConfig().getProperty("SHOW_LOGO", "false"));
    }
}
