/*
 * Opens the real-name dialog and notice dialogs on the Activity that SDKAppManager.init stored.
 * init must therefore run first, and calls belong on the main thread.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.AlertDialog;

import com.lanrato.h5gamessdk.view.SQRealNameDialog;

/**
 * 防沉迷：实名认证弹窗与未成年人提示
 */
public class AntiAddictionManager {

    private static AntiAddictionManager instance;

    public static synchronized AntiAddictionManager getInstance() {
        if (instance == null) {
            instance = new AntiAddictionManager();
        }
        return instance;
    }

    public void showRealNameAuthDialog(int entryType, SQRealNameDialog.DialogDismissCallback callback) {
        // Each call builds and shows a fresh dialog. The callback gets 1 after a successful
        // submission and 0 for any other close.
        new SQRealNameDialog(SDKAppManager.getInstance().getContext(), entryType, callback).show();
    }

    /**
     * The 确定 button has no listener, so it only closes the dialog.
     */
    public void showAntiAddictionTipsConformDialog(String msg) {
        new AlertDialog.Builder(SDKAppManager.getInstance().getContext())
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
