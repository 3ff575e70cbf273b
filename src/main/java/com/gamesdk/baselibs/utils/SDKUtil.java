/*
 * Loads a properties file from the app's assets. SDKAppManager and the example both read game.cfg
 * through it.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class SDKUtil {

    /**
     * 读取 assets 下的配置文件；文件不存在或读取失败时返回空配置
     */
    public static Properties readPropertites(Context context, String file) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(file);
            properties.load(in);
            in.close();
        } catch (Exception mE) {
            Logger.printErrorLog("SDKUtil", "readPropertites " + file + ": " + mE);
        }
        return properties;
    }
}
