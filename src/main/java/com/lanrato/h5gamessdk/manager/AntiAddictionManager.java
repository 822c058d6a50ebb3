/*
 * Shows the anti-addiction dialogs on the context held by SDKAppManager: a notice that cannot be
 * cancelled, with one OK button, and the real-name form.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.AlertDialog;

import com.lanrato.h5gamessdk.view.SQRealNameDialog;

/**
 * 防沉迷：未成年提示与实名认证
 */
public class AntiAddictionManager {
    private static AntiAddictionManager instance;

    public static synchronized AntiAddictionManager getInstance() {
        if (instance == null) {
            instance = new AntiAddictionManager();
        }
        return instance;
    }

    public void showAntiAddictionTipsConformDialog(String msg) {
        // An AlertDialog needs an Activity context, so SDKAppManager.setContext must have been
        // given one first. Because the button has a null listener and the dialog cannot be
        // cancelled, only OK closes it.
        new AlertDialog.Builder(SDKAppManager.getInstance().getContext())
                .setTitle("防沉迷提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * @param canClose 未认证时能否关闭
     */
    public void showRealNameAuthDialog(boolean canClose, SQRealNameDialog.DialogDismissCallback callback) {
        // The callback learns the outcome from the status the dialog reports when it is dismissed.
        new SQRealNameDialog(SDKAppManager.getInstance().getContext(), canClose, callback).show();
    }
}
