/*
 * Runs an Alipay SDK payment for one order string on whatever thread executes it, then reports to
 * the listener on the activity's UI thread. The raw SDK reply is parsed by PayResult, and only
 * resultStatus "9000" counts as success.
 */
package com.torrovia.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * 在子线程调起支付宝支付，结果在主线程交给 PayListener：resultStatus 9000 为成功，其余为失败
 */
public class AlipayRunnable implements Runnable {
    private final Activity activity;
    private final String orderInfo;
    private PayListener payListener;

    public AlipayRunnable(Activity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    @Override
    public void run() {
        // PayTask.pay blocks until the payment flow ends, which is why this Runnable is meant for
        // a background thread.
        final PayResult result = new PayResult(new PayTask(activity).pay(orderInfo, true));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the UI runnable runs, so one set after the thread
                // started is still used; with none set the result is dropped.
                if (payListener == null) {
                    return;
                }
                // A missing resultStatus yields null and so goes to onFail.
                if ("9000".equals(result.getResultStatus())) {
                    payListener.onSuccess(result);
                } else {
                    payListener.onFail(result);
                }
            }
        });
    }
}
