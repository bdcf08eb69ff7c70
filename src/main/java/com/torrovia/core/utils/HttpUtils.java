/*
 * Shares one lazily created async HTTP client for requests and offers a download that saves a file
 * into the app's files directory and then opens it. A progress dialog tracks the download, a
 * failure shows a toast, and the dialog's cancel listener cancels the request.
 */
package com.torrovia.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;

import cz.msebera.android.httpclient.Header;

public class HttpUtils {
    /**
     * Created once under the class lock and reused for every request.
     */
    private static AsyncHttpClient client;

    public static synchronized AsyncHttpClient getAjaxClient() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }

    public static RequestHandle download(String url, FileAsyncHttpResponseHandler handler) {
        return getAjaxClient().get(url, handler);
    }

    /**
     * 下载文件到应用文件目录（显示进度框，cancelable 为 true 时可取消），完成后用 ACTION_VIEW 打开。
     */
    public static void downloadFileAndOpen(final Activity activity, String url, boolean cancelable) {
        String name = Uri.parse(url).getLastPathSegment();
        // getName keeps only the part after the last separator, so a decoded segment containing
        // "/" does not add subdirectories.
        name = name == null || name.isEmpty() ? "download" : new File(name).getName();
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载...");
        dialog.setMax(100);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        // The response body is written to a file of that name in the files directory.
        final RequestHandle handle = download(url, new FileAsyncHttpResponseHandler(new File(EasyFile.fullFileName(activity, name))) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress is a percentage, e.g. 512 of 2048 bytes gives 25; an unknown total of 0
                // or less leaves the bar as it was.
                if (totalSize > 0) dialog.setProgress((int) (bytesWritten * 100 / totalSize));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                dialog.dismiss();
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                dialog.dismiss();
                // The MIME type comes from the file extension so that ACTION_VIEW can pick a
                // matching app.
                String type = UtilsHelper.getMimeTypeFromFileName(file.getName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), type);
                // Needed because the Intent may be started after the activity has moved out of the
                // foreground.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
        // Registered after the request starts because it needs the handle; it only fires when the
        // dialog was made cancelable.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                handle.cancel(true);
            }
        });
        dialog.show();
    }
}
