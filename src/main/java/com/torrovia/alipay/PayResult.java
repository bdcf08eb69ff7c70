/*
 * Parses the Alipay SDK reply text into named values and exposes the status and a JSON view with
 * the three standard keys.
 */
package com.torrovia.alipay;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 支付宝支付结果，由 SDK 返回的 resultStatus={..};memo={..};result={..} 文本解析
 */
public class PayResult {
    private final HashMap<String, String> values = new HashMap<String, String>();

    public PayResult(String rawResult) {
        if (rawResult != null) {
            // Matches key={value} up to a closing brace followed by ";key={" or the end;
            // "resultStatus={9000};memo={};result={a}" gives 9000, an empty memo and a; DOTALL
            // lets values span lines.
            Matcher m = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL).matcher(rawResult);
            while (m.find()) {
                values.put(m.group(1), m.group(2));
            }
        }
    }

    public String getResultStatus() {
        return values.get("resultStatus");
    }

    public JSONObject toJSONObject() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (String key : new String[]{"resultStatus", "result", "memo"}) {
            // Keys absent from the reply appear as empty strings, so the JSON always carries all
            // three.
            map.put(key, values.containsKey(key) ? values.get(key) : "");
        }
        return new JSONObject(map);
    }
}
