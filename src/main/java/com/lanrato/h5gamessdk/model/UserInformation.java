/*
 * Process-wide singleton holding the package name and the two game ids that SDKAppManager.init
 * copies in from the Activity and game.cfg.
 */
package com.lanrato.h5gamessdk.model;

/**
 * 当前游戏的信息，SDK 启动时填入
 */
public class UserInformation {

    private static UserInformation instance;

    /**
     * Fields start as empty strings rather than null, so readers before init get "".
     */
    private String data_package_name = "";
    private String data_c_game_id = "";
    private String data_fx_c_game_id = "";

    /**
     * Lazy creation is synchronized, so concurrent first calls share one instance; the setters are
     * not synchronized.
     */
    public static synchronized UserInformation getInstance() {
        if (instance == null) {
            instance = new UserInformation();
        }
        return instance;
    }

    public String getData_package_name() {
        return data_package_name;
    }

    /**
     * SDKAppManager.init fills this with the Activity's package name.
     */
    public void setData_package_name(String data_package_name) {
        this.data_package_name = data_package_name;
    }

    public String getData_c_game_id() {
        return data_c_game_id;
    }

    public void setData_c_game_id(String data_c_game_id) {
        this.data_c_game_id = data_c_game_id;
    }

    public String getData_fx_c_game_id() {
        return data_fx_c_game_id;
    }

    public void setData_fx_c_game_id(String data_fx_c_game_id) {
        this.data_fx_c_game_id = data_fx_c_game_id;
    }
}
