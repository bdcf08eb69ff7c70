/*
 * Carries the reply side of a bridge call. Callback wraps whatever a handler or action produces in
 * a JSON envelope {"status": bool, "data": value} and passes it to the underlying response
 * callback. ResultCallback is the receiving end: it unpacks that envelope and calls onResult, then
 * onSuccess or onError. A WResponse also holds the web view client, so code that answers a request
 * can call JavaScript handlers or fire events back; when the client is null those calls do
 * nothing.
 */
package com.torrovia.core;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WResponse {

    /**
     * Non-static inner class, so it is created through a WResponse instance, as the constructors
     * below do.
     */
    public class Callback {
        private WVJBWebViewClient.WVJBResponseCallback _callback;

        public Callback(WVJBWebViewClient.WVJBResponseCallback _callback) {
            this._callback = _callback;
        }

        public void callback(Object data) {
            _callback.callback(data);
        }

        /**
         * Overloads are chosen by static type, so a String argument lands here rather than in
         * callback(Object). Text that parses as JSON is sent as a JSONObject; anything else falls
         * back to the raw string.
         */
        public void callback(String jsonString) {
            try {
                if (_callback != null)
                    _callback.callback(new JSONObject(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
                if (_callback != null)
                    _callback.callback(jsonString);
            }
        }

        /**
         * For example success("ok") builds {"status":true,"data":"ok"}, which ResultCallback turns
         * into onResult(true, "ok") followed by onSuccess("ok").
         */
        public void execute(boolean status, Object object) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", status);
                jsonObject.put("data", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (_callback != null)
                _callback.callback(jsonObject);
        }

        public void error(Object object) {
            execute(false, object);
        }

        public void success(Object object) {
            execute(true, object);
        }
    }

    private Callback callback;
    private WVJBWebViewClient webViewClient;

    public WResponse(Callback callback, WVJBWebViewClient webViewClient) {
        this.callback = callback;
        this.webViewClient = webViewClient;
    }

    public WResponse(WVJBWebViewClient.WVJBResponseCallback callback, WVJBWebViewClient webViewClient) {
        this.callback = new Callback(callback);
        this.webViewClient = webViewClient;
    }

    /**
     * Works because ResultCallback implements the response-callback interface, so native code can
     * receive the envelope directly without a web view.
     */
    public WResponse(ResultCallback callback, WVJBWebViewClient webViewClient) {
        this.callback = new Callback(callback);
        this.webViewClient = webViewClient;
    }

    public void execute(boolean status, Object object) {
        callback.execute(status, object);
    }

    public void error(Object object) {
        execute(false, object);
    }

    public void success(Object object) {
        execute(true, object);
    }

    public void callHandler(String handlerName) {
        if (webViewClient != null) webViewClient.callHandler(handlerName);
    }

    public void callHandler(String handlerName, Object data) {
        if (webViewClient != null) webViewClient.callHandler(handlerName, data);
    }

    public void callHandler(String handlerName, Object data, WVJBWebViewClient.WVJBResponseCallback responseCallback) {
        if (webViewClient != null) webViewClient.callHandler(handlerName, data, responseCallback);
    }

    /**
     * Sends {"event": eventName, "data": data} to the JavaScript handler named "dispatchEvent".
     */
    public void dispatchEvent(String eventName, Object data) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("event", eventName);
        map.put("data", data);
        if (webViewClient != null)
            webViewClient.callHandler("dispatchEvent", new JSONObject(map));
    }

    /**
     * Expects the envelope built by Callback.execute. A missing or non-boolean status, or a
     * missing data key, raises JSONException, which is reported through onError with the exception
     * itself as data.
     */
    public static class ResultCallback implements WVJBWebViewClient.WVJBResponseCallback {
        @Override
        public void callback(Object result) {
            JSONObject jsonObject = (JSONObject) result;
            try {
                boolean status = jsonObject.getBoolean("status");
                Object data = jsonObject.get("data");
                // onResult runs first for every decoded envelope, then exactly one of onSuccess or
                // onError according to status.
                onResult(status, data);
                if (status)
                    onSuccess(data);
                else
                    onError(data);
            } catch (JSONException e) {
                e.printStackTrace();
                onError(e);
            }
        }

        public void onResult(boolean status, Object data) {

        }

        public void onSuccess(Object data) {

        }

        public void onError(Object data) {

        }
    }

}
