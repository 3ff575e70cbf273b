/*
 * Shows a short toast; SQRealNameDialog reports input and request errors through it.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;
import android.widget.Toast;

public class CommonUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
