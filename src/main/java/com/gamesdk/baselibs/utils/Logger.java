/*
 * Forwards SDK log lines with the caller's tag to android.util.Log at info, error and debug
 * priority.
 */
package com.gamesdk.baselibs.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class Logger {

    public static void printLog(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void printErrorLog(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printDebugLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
