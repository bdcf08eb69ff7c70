/*
 * Opens the system file picker for file inputs on an MSWebView page. It parks the page's callback
 * on the MSWebView, so that MSWebView.onActivityResult can deliver the chosen file under request
 * code FILECHOOSER_RESULTCODE. The host activity must forward its onActivityResult to the view, or
 * no callback completes.
 */
package com.torrovia.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkWebChromeClient;

public class MSWebChromeClient extends XWalkWebChromeClient
{
    private MSWebView msWebView;
    private Activity activity;

    public MSWebChromeClient(Activity activity, MSWebView webView)
    {
        // Passes null to the XWalkWebChromeClient constructor; the view and activity this class
        // works with are held in its own fields.
        super(null);
        msWebView = webView;
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(XWalkView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        boolean returnValue = true;
        ValueCallback<Uri[]> mUploadMessageMut = msWebView.getUploadMessageMut();
        // A pending multi-file callback is answered with null before it is replaced, so the
        // earlier request finishes instead of waiting forever.
        if (mUploadMessageMut != null) {
            mUploadMessageMut.onReceiveValue(null);
            msWebView.setUploadMessageMut(null);
        }

        msWebView.setUploadMessageMut(filePathCallback);

        Intent intent = fileChooserParams.createIntent();
        try {
            activity.startActivityForResult(intent, MSWebView.FILECHOOSER_RESULTCODE);
        } catch (ActivityNotFoundException e) {
            // When no activity can handle the intent, the stored callback is cleared, a long toast
            // is shown and false is returned.
            msWebView.setUploadMessageMut(null);
            Toast.makeText(activity, "无法打开文件选择界面！", Toast.LENGTH_LONG)
                    .show();
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * All three openFileChooser overloads store a single-Uri callback and launch
     * ACTION_GET_CONTENT through a chooser. The two-argument form accepts any type and the other
     * two accept only images; acceptType and capture are never read.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        msWebView.setUploadMessage(uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                MSWebView.FILECHOOSER_RESULTCODE);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        msWebView.setUploadMessage(uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                MSWebView.FILECHOOSER_RESULTCODE);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        msWebView.setUploadMessage(uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                MSWebView.FILECHOOSER_RESULTCODE);
    }
}
