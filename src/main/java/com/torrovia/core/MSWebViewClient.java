/*
 * Resource client that routes messages from page JavaScript to native handlers and intercepts
 * telephone, SMS and ms: URLs. A JSON message names a handler. The name is read at once, then the
 * HandlerManager for the activity resolves it on the Handler created with this client and runs it
 * with the message's data and a WResponse that answers the caller. Construction also enables
 * logging, pins text zoom to 100 and appends the app version to the user agent.
 */
package com.torrovia.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.torrovia.core.handler.HandlerManager;
import com.torrovia.core.utils.UtilsHelper;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class MSWebViewClient extends WVJBWebViewClient {
    /**
     * Self reference so the inner classes can pass this client to HandlerManager and WResponse.
     */
    MSWebViewClient client = this;

    private Handler osHandler;

    public MSWebViewClient(final Activity activity, final XWalkView webView) {
        super(webView);

        osHandler = new Handler();

        messageHandler = new WVJBHandler() {
            @Override
            public void request(final Object data, final WVJBResponseCallback callback) {
                if (data instanceof JSONObject) {
                    try {
                        final JSONObject jsonData = (JSONObject) data;
                        // A missing handlerName throws here and is sent back to the page as an
                        // error. Failures inside the posted runnable are only printed, and an
                        // unknown handler name gets no reply.
                        final String handlerName = jsonData.getString("handlerName");
                        osHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    com.torrovia.core.handler.Handler handler = HandlerManager.getInstance(activity, webView, client).getHandlerInstance(handlerName);
                                    if (handler != null) {
                                        handler.Run(jsonData.get("data"), new WResponse(callback, client));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        WResponse wr = new WResponse(callback, client);
                        wr.error(e.getMessage());
                    }
                } else {
                    // Payloads that are not JSON are not routed; they are only shown in a long
                    // toast.
                    Toast.makeText(webView.getContext(), "Android Native Received message from JS:" + data, Toast.LENGTH_LONG).show();
                }
            }
        };

        enableLogging();
        initSettings(webView);
    }

    public void initSettings(XWalkView webView) {
        XWalkSettings webSettings = webView.getSettings();

        if (HybridApplication.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.setTextZoom(100);
        }

        String userAgent = webSettings.getUserAgentString();
        PackageInfo packageInfo = UtilsHelper.getAppPackageInfo(webView.getContext());
        if (packageInfo != null) {
            // Appends " MSNative <versionName>/<versionCode>"; for example, version 1.2 with code
            // 12 gives "... MSNative 1.2/12". Without package info the user agent stays unchanged.
            userAgent = userAgent + " " + "MSNative" + " " + packageInfo.versionName + "/" + packageInfo.versionCode;
            webSettings.setUserAgentString(userAgent);
        }
    }

    @Override
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        XWalkWebResourceResponse resp = null;

        String url = request.getUrl().toString();
        Uri uri = Uri.parse(url);
        String urlScheme = uri.getScheme();

        // Only unmatched schemes reach the base class. For the schemes handled here, the method
        // acts and then returns null.
        switch (urlScheme) {
            case "tel":
            case "phone":
                url = url.replace("://", ":").replaceFirst(urlScheme, "tel");
                Uri telUri = Uri.parse(url);
                UtilsHelper.openURI(webView.getContext(), telUri);
                break;
            case "sms":
            case "message":
                if (uri.isOpaque()) uri = Uri.parse(url.replaceFirst(":", "://"));
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + uri.getHost()));
                sendIntent.putExtra("sms_body", uri.getQueryParameter("body"));
                webView.getContext().startActivity(sendIntent);
                break;
            case "ms":
                // ms: URIs are posted on the default EventBus under call_ms_scheme for a
                // subscriber to handle.
                EventBus.getDefault().post(uri, "call_ms_scheme");
                break;
            default:
                resp = super.shouldInterceptLoadRequest(view, request);
                break;
        }
        return resp;
    }
}
