// Stand-in for the Alipay SDK's PayTask, a billing service: pay answers unpaid (resultStatus 6001)
// unless a test has called setPaidForTest(true), then paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paidForTest;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return paidForTest
                ? "resultStatus={9000};memo={处理成功};result={" + orderInfo + "&success=\"true\"}"
                : "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
