/*
 * Builds confirmation dialogs that report the user's choice through a ValueCallback.
 */
package com.torrovia.core.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.ValueCallback;

import com.torrovia.hybridcore.R;

/**
 * 常用对话框
 */
public class DialogUtils {

    /**
     * 确认对话框（需调用方 show）：确定回调 true，取消回调 false
     */
    public static AlertDialog Confirm(Context context, String message, String title, final ValueCallback<Boolean> callback) {
        // Returns the dialog unshown; the caller must call show.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button reports true, and the dialog then closes itself.
                        callback.onReceiveValue(true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling with the back key or an outside touch fires neither button
                        // listener, so callback receives nothing in that case.
                        callback.onReceiveValue(false);
                    }
                })
                .create();
    }
}
