package com.lanrato.h5gamessdk.manager;

import android.content.Context;

import com.gamesdk.baselibs.utils.Logger;

/**
 * Stand-in for the third-party data platforms, which are not rebuilt here: each report goes to the
 * log.
 */
public class ThirdDataReportManager {

    private static final String TAG = "ThirdDataReportManager";

    private static ThirdDataReportManager instance;

    /**
     * context is ignored, and one instance serves every caller.
     */
    public static synchronized ThirdDataReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThirdDataReportManager();
        }
        return instance;
    }

    /**
     * Only logs the purchase; nothing is sent.
     */
    public void reportPurchase(String money) {
        Logger.printLog(TAG, "reportPurchase money:" + money);
    }
}
