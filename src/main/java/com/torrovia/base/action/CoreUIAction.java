/*
 * Shows toasts, a progress indicator, alert and confirm dialogs and system notifications on behalf
 * of web content. The hud field carries one indicator from showIndicator to hideIndicator.
 * wResponseHashMap ties each showNotify ID to the response that is answered only when the
 * notification's intent comes back through the event bus to fromShowNotify, after which the entry,
 * the notification and the bus registration are removed.
 */
package com.torrovia.base.action;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.torrovia.core.WRequest;
import com.torrovia.core.WResponse;
import com.torrovia.core.action.Action;
import com.torrovia.core.utils.EventBusHelper;
import com.torrovia.core.utils.NotificationHelper;
import com.torrovia.core.utils.UtilsHelper;
import com.torrovia.hybridcore.R;

import java.util.HashMap;
import java.util.Random;

import org.simple.eventbus.Subscriber;

/**
 * UI相关操作
 */
public class CoreUIAction extends Action {

    /**
     * 显示Toast
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void showToast(WRequest request, WResponse response) {
        Toast.makeText(activity, request.params.getString("message"), Toast.LENGTH_LONG).show();
        response.success("success");
    }

    /**
     * Created on first show and set back to null once dismissed, so the next showIndicator builds
     * a new one.
     */
    SVProgressHUD hud;
    /**
     * 显示loading
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void showIndicator(WRequest request, WResponse response) {
        String text = request.params.getString("text", "请稍等...");
        if (hud == null) {
            hud = new SVProgressHUD(activity);
        }

        // An absent text gives "请稍等...", while an empty string is replaced by "请稍等" with no
        // trailing dots.
        if (text.length() == 0) {
            text = "请稍等";
        }

        hud.setText(text);
        hud.showWithStatus(text);
        response.success("success");
    }

    /**
     * 隐藏loading
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void hideIndicator(WRequest request, WResponse response) {
        // Dismisses only a HUD that is showing; one that is not showing is left in place and
        // success is still sent.
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
            hud = null;
        }

        response.success("success");
    }

    /**
     * 显示窗口
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void showAlert(WRequest request, final WResponse response) {
        // The title defaults to the app name and the button text to the close string; the reply is
        // sent only when that button is tapped.
        new AlertDialog.Builder(activity)
                .setTitle(request.params.getString("title", activity.getString(R.string.app_name)))
                .setMessage(request.params.getString("message"))
                .setNegativeButton(request.params.getString("cancelText", activity.getString(R.string.close)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        response.success("close");
                    }
                }).show();
    }

    /**
     * 询问窗口
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void showConfirm(WRequest request, final WResponse response) {
        // Cancel answers with error("cancel") and OK with success("ok"), so JS can tell them apart
        // by which callback fires.
        new AlertDialog.Builder(activity)
                .setTitle(request.params.getString("title", activity.getString(R.string.app_name)))
                .setMessage(request.params.getString("message"))
                .setNegativeButton(request.params.getString("cancelText", activity.getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        response.error("cancel");
                        dialog.cancel();
                    }
                })
                .setPositiveButton(request.params.getString("okText", activity.getString(R.string.confirm)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        response.success("ok");
                    }
                }).show();
    }

    /**
     * Pending showNotify responses keyed by notification ID, waiting for the user to tap the
     * notification.
     */
    private HashMap<Integer, WResponse> wResponseHashMap = new HashMap<>();
    /**
     * 显示通知
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void showNotify(WRequest request, WResponse response) {
        String packName = UtilsHelper.getPackageName(activity);
        Intent intent = new Intent(packName + ".PUSH_MAIN");
        intent.putExtra("fromShowNotify", true);
        intent.putExtra("data", request.params.getString("data"));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int notifyID;
        do {
            // IDs fall in 1 to 10000 and are redrawn until unused; the same ID is the
            // PendingIntent request code, so with FLAG_CANCEL_CURRENT each pending notification
            // keeps its own intent and extras.
            notifyID = new Random().nextInt(10000) + 1;
        } while (wResponseHashMap.containsKey(notifyID));
        intent.putExtra("fromShowNotifyID", notifyID);
        wResponseHashMap.put(notifyID, response);

        PendingIntent pendingIntent = PendingIntent.getActivity(activity, notifyID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String soundString = request.params.getString("sound");
        if (soundString != null && !soundString.equals("")) {
            // 将声音名称转为应用内资源地址
            Integer soundId = NotificationHelper.getSoundByName(soundString);
            if (soundId != null) {
                soundString = "android.resource://" + activity.getPackageName() + "/" + soundId;
            } else {
                soundString = null;
            }
        }

        NotificationHelper.show(activity, notifyID, request.params.getString("title"), request.params.getString("message"), soundString != null && !soundString.equals("") ? Uri.parse(soundString): null, pendingIntent);
        // No reply is sent here; this object joins the bus for this ID and answers from
        // fromShowNotify.
        EventBusHelper.getShowNotifyBus(notifyID).register(this);
    }

    @Subscriber(tag = "fromShowNotify")
    public void fromShowNotify(Intent intent) {
        int notifyID = intent.getIntExtra("fromShowNotifyID", 0);
        System.out.println("WVJB: " + intent.getStringExtra("data"));
        // An intent without the ID extra reads 0 and is ignored.
        if (notifyID > 0) {
            WResponse wResponse = wResponseHashMap.get(notifyID);
            if (wResponse != null) {
                wResponse.success(intent.getStringExtra("data"));
                // The entry is removed after replying, so a repeated intent for the same ID sends
                // nothing further.
                wResponseHashMap.remove(notifyID);
            }

            // 撤销通知
            NotificationHelper.cancel(activity, notifyID);
            EventBusHelper.unShowNotifyBus(notifyID, this);
        }
    }

    /**
     * 显示系统通知
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void showNotification(WRequest request, WResponse response) {
        // IDs here fall in 0 to 9999, are not tracked, and are returned so the caller can pass one
        // to cancelNotification.
        Integer notifyID = new Random().nextInt(10000);
        String packName = UtilsHelper.getPackageName(activity);
        Intent intent = new Intent(packName + ".PUSH_MAIN");
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, notifyID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationHelper.show(activity, notifyID, request.params.getString("title"), request.params.getString("message"), pendingIntent);
        response.success(notifyID);
    }

    /**
     * 撤销通知
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void cancelNotification(WRequest request, WResponse response) {
        Integer notifyID = request.params.getInt("notifyId");
        // Only positive IDs are accepted; zero or a negative value is answered with an error.
        if (notifyID > 0) {
            NotificationHelper.cancel(activity, request.params.getInt("notifyId"));
            response.success("ok");
        } else {
            response.error("notify id not empty.");
        }
    }

}
