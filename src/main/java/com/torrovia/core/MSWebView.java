/*
 * XWalkView subclass that holds the pending file-upload callbacks set by MSWebChromeClient and
 * completes them in onActivityResult. It also handles a QR-code scan result: an http or https
 * address is loaded, and any other text is written into a page as escaped text. The hosting
 * activity must forward its results to this view.
 */
package com.torrovia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;

import org.json.JSONObject;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

public class MSWebView extends XWalkView {

    /**
     * Request codes checked in onActivityResult. MSWebChromeClient also uses
     * FILECHOOSER_RESULTCODE when it launches the picker.
     */
    private static final int QRCODE_REQUEST_CODE = 9009;
    public final static int FILECHOOSER_RESULTCODE = 2;

    /**
     * The single-Uri callback is set by openFileChooser and the multi-Uri callback by
     * onShowFileChooser. Each is cleared once it has been answered.
     */
    private ValueCallback<Uri> UploadMessage;
    private ValueCallback<Uri[]> UploadMessageMut;

    public MSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MSWebView(Context context) {
        super(context);
    }

    public void init() {
        // Any exception from the settings calls is swallowed, so init never throws.
        try {
            XWalkSettings webSettings = getSettings();
            webSettings.setTextZoom(100);
            webSettings.setUseWideViewPort(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case FILECHOOSER_RESULTCODE: {
                if (null == UploadMessage && null == UploadMessageMut) break;

                // A missing intent or any result other than RESULT_OK gives null. The single-Uri
                // callback takes precedence; the multi-Uri callback gets a one-element array, or
                // null.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (UploadMessage != null) {
                    UploadMessage.onReceiveValue(result);
                    UploadMessage = null;
                } else if (UploadMessageMut != null) {
                    UploadMessageMut.onReceiveValue(result != null ? new Uri[]{result} : null);
                    UploadMessageMut = null;
                }
            }
            break;
            case QRCODE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the scanned text from the "result" extra; this branch expects a
                    // non-null intent whenever the result is RESULT_OK.
                    String result = intent.getStringExtra("result");

                    if (result != null && (result.startsWith("http://") || result.startsWith("https://"))) {
                        this.load(result, null);
                    } else {
                        // escape the scanned text so it is written as text and stays inside the JS string literal
                        String text = result != null ? TextUtils.htmlEncode(result) : "null";
                        // JSONObject.quote turns the already HTML-encoded text into a valid JS
                        // string literal. A viewport meta tag is added with zoom limited to
                        // 1.0–2.0, and a null scan is written as the word null.
                        String js = "var meta = document.createElement('meta');" +
                                "meta.setAttribute(\"content\",\"width=device-width, minimum-scale=1.0, maximum-scale=2.0\");" +
                                "meta.setAttribute(\"name\",\"viewport\");" +
                                "document.head.appendChild(meta);" + "var result = (" + JSONObject.quote(text) + ");" + "document.writeln(result);";

                        this.load("javascript:" + js + ";", null);
                    }
                }
                break;
        }
    }

    public ValueCallback<Uri> getUploadMessage() {
        return UploadMessage;
    }

    public ValueCallback<Uri[]> getUploadMessageMut() {
        return UploadMessageMut;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        UploadMessage = uploadMessage;
    }

    public void setUploadMessageMut(ValueCallback<Uri[]> uploadMessageMut) {
        UploadMessageMut = uploadMessageMut;
    }

    public void setTitle(String title){
        // The view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) getContext();
        activity.setTitle(title);
    }
}
