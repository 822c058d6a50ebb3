/*
 * Shows a short toast from any thread by posting the work to the main looper.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class CommonUtils {
    /**
     * 在主线程弹出短提示
     */
    public static void showToast(final Context context, final String msg) {
        // Posting defers the toast, so it appears after the caller returns, even when the caller
        // is already on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
