/*
 * Bridge handler that routes a JavaScript message {"action": ..., "method": ..., "params": ...} to
 * a public method of the named Action. It wraps params (or null) in a WRequest and passes the
 * caller's response.
 */
package com.torrovia.core.handler;

import com.torrovia.core.WRequest;
import com.torrovia.core.WResponse;
import com.torrovia.core.action.Action;
import com.torrovia.core.action.ActionManager;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class ActionHandler extends Handler {


    @Override
    public void Run(Object data, WResponse response) {
        // Runs once; any path that does not return inside, such as non-JSON data or an unknown
        // action, falls through to the generic error reply below.
        do {
            if (data instanceof JSONObject) {
                JSONObject jsonData = (JSONObject) data;

                try {
                    String action = null;
                    String method = null;
                    if (jsonData.has("action")) action = jsonData.getString("action");
                    if (jsonData.has("method")) method = jsonData.getString("method");

                    // A missing action or method returns without replying at all.
                    if (action == null || method == null) return;

                    // Unlike Action.callAction, the name is not split on "/", so the method must
                    // come from its own key.
                    Action bridgeAction = ActionManager.getInstance(activity, webView, wvjbWebViewClient).getActionInstance(action);
                    if (bridgeAction != null) {
                        Method m = bridgeAction.getClass().getMethod(method, WRequest.class, WResponse.class);
                        Object o = jsonData.has("params") ? jsonData.get("params") : null;
                        m.invoke(bridgeAction, new WRequest(o), response);
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Covers reflection failures, JSON errors and exceptions thrown by the action
                    // method, with the exception message appended.
                    response.error("调用失败 " + e.getLocalizedMessage());
                    return;
                }
            }
        } while (false);

        response.error("调用失败");

    }
}
