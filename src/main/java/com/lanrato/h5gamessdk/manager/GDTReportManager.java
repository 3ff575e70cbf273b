package com.lanrato.h5gamessdk.manager;

import com.gamesdk.baselibs.utils.Logger;

/**
 * Stand-in for the GDT ad platform's reporting, which is not rebuilt here: each report goes to the
 * log.
 */
public class GDTReportManager {

    private static final String TAG = "GDTReportManager";

    private static GDTReportManager instance;

    public static synchronized GDTReportManager getInstance() {
        if (instance == null) {
            instance = new GDTReportManager();
        }
        return instance;
    }

    /**
     * These reports only write to the log, and nothing is sent.
     */
    public void reportGDTPayNumData() {
        Logger.printLog(TAG, "reportGDTPayNumData: 1");
    }

    /**
     * money is logged exactly as given.
     */
    public void reportGDTPayData(String money) {
        Logger.printLog(TAG, "reportGDTPayData money:" + money);
    }
}
