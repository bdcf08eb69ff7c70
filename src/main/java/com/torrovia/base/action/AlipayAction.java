/*
 * Builds an order string from the request's "order" parameter and starts the payment on a new
 * thread through AlipayRunnable, answering the caller later through a PayListener. The order may
 * arrive as a JSON object, whose fields are joined into quoted key="value" pairs, or as a finished
 * string that is passed through unchanged.
 */
package com.torrovia.base.action;

import com.torrovia.alipay.AlipayRunnable;
import com.torrovia.alipay.PayListener;
import com.torrovia.alipay.PayResult;
import com.torrovia.core.WRequest;
import com.torrovia.core.WResponse;
import com.torrovia.core.action.Action;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义JS支付相关接口
 */
public class AlipayAction extends Action {
    private static final int SDK_PAY_FLAG = 1;

    public void payOrder(WRequest request, final WResponse response) {
        String orderInfo = null;

        // A value that is neither a JSONObject nor a String leaves orderInfo null and ends in the
        // parameter-error reply below.
        Object object = request.params.get("order");
        if (object instanceof JSONObject) {
            try {
                JSONObject order = (JSONObject)object;
                // Each field is wrapped in double quotes and joined with &, for example
                // partner="p1"&seller_id="s1"…; only the sign value is URL-encoded as UTF-8, and
                // the showUrl field is sent under the key return_url. A missing field makes
                // getString throw JSONException, which is only printed, so orderInfo stays null.
                orderInfo = "partner=\"" + order.getString("partner") + "\"" + "&seller_id=\"" + order.getString("sellerId") + "\"" + "&out_trade_no=\"" + order.getString("outTradeNo") + "\"" + "&subject=\"" + order.getString("subject") + "\"" + "&body=\"" + order.getString("body") + "\"" + "&total_fee=\"" + order.getString("totalFee") + "\"" + "&notify_url=\"" + order.getString("notifyUrl") + "\"" + "&service=\"" + order.getString("service") + "\"" + "&payment_type=\"" + order.getString("paymentType") + "\"" + "&_input_charset=\"" + order.getString("inputCharset") + "\"" + "&it_b_pay=\"" + order.getString("itBPay") + "\"" + "&return_url=\"" + order.getString("showUrl") + "\"" + "&sign=\""  + URLEncoder.encode(order.getString("sign"), "UTF-8") + "\"" + "&sign_type=\"" + order.getString("signType") + "\"";
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (object instanceof String) {
            orderInfo = (String)object;
        }

        if (orderInfo != null) {
            AlipayRunnable payRunnable = new AlipayRunnable(activity, orderInfo);
            payRunnable.setPayListener(new PayListener() {
                @Override
                public void onSuccess(PayResult result) {
                    response.success(result.toJSONObject());
                }

                @Override
                public void onFail(PayResult result) {
                    response.error(result.toJSONObject());
                }
            });

            // The payment runs off the calling thread, so payOrder returns at once and the reply
            // comes later from the listener.
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            response.error("参数错误!");
        }
    }
}
