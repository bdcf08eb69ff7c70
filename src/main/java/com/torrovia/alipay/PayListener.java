/*
 * Two payment callbacks, which AlipayAction maps onto its response's success and error replies.
 */
package com.torrovia.alipay;

/**
 * 支付宝事件监听
 */
public interface PayListener {
    void onSuccess(PayResult result);
    void onFail(PayResult result);
}
