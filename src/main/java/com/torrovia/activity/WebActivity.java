/*
 * Hosts a Crosswalk web view that loads a URL taken from the launching intent, and wraps it with a
 * native drop-down menu, file downloads and a JavaScript bridge. The bridge handlers
 * "changeWebMenu" and "setWebShareInfo" let the page write the menu flags and share fields.
 * openPopup reads those fields later, each time it rebuilds the menu. Downloads go through the
 * system DownloadManager, with one completion receiver per enqueued file, kept in a list so that
 * onDestroy can unregister any still pending. A "fullScreen" event on the "js" event bus hides or
 * shows the header on the main thread.
 */
package com.torrovia.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.torrovia.core.JSBridge;
import com.torrovia.core.MSWebViewClient;
import com.torrovia.core.WRequest;
import com.torrovia.core.WResponse;
import com.torrovia.core.action.ActionManager;
import com.torrovia.core.utils.DialogUtils;
import com.torrovia.core.utils.EasyFile;
import com.torrovia.core.utils.EventBusHelper;
import com.torrovia.core.utils.ThemeUtils;
import com.torrovia.core.utils.UtilsHelper;
import com.torrovia.hybridcore.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.utils.FileUtils;
import org.simple.eventbus.Subscriber;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

public class WebActivity extends BaseActivity {

    private XWalkView walkView;
    private JSBridge jsBridge;
    private RelativeLayout rootView;
    private MSWebViewClient msWebViewClient;
    private ImageButton header_menu_btn;
    private PopupWindow popupWindow;
    private View dropdownView;
    private ProgressBar progressBar;
    private SimpleAdapter adapter;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper, and fullScreen uses it to move header changes onto the UI thread.
     */
    public Handler handler = new Handler();

    private static final int QRCODE_REQUEST_CODE = 9009;
    /**
     * One list instance for the life of the activity; the adapter is bound to this exact object,
     * so openPopup clears and refills it rather than replacing it.
     */
    private final List<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();

    /**
     * Menu visibility flags that the page sets through "changeWebMenu"; reload starts true so a
     * reload entry appears before the page has configured anything.
     */
    private boolean isScan = false, isShare = false, isCopy = false, isReload = true;
    /**
     * Share fields set by the page through "setWebShareInfo"; a null or empty value makes the
     * share action fall back to the page's own title, URL or a screenshot.
     */
    private String shareTitle, shareText, shareUrl, shareImage;
    /**
     * Completion receivers not yet fired; each removes itself once its download completes, so
     * onDestroy only unregisters the ones still outstanding.
     */
    private final List<BroadcastReceiver> downloadReceivers = new ArrayList<BroadcastReceiver>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration on the "js" bus is what delivers fullScreen events; onDestroy undoes it.
        EventBusHelper.getEventBus("js").register(this);
    }

    @Override
    public void setContentRootView() {
        // Window features must be requested before any content view is set; the layout itself is
        // only set later, in onXWalkReady.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
    }

    @Override
    protected void onXWalkReady() {
        super.onXWalkReady();
        // Views are inflated here, after the Crosswalk runtime is ready, rather than in onCreate,
        // so the XWalkView is never created before it can be used.
        setContentView(R.layout.activity_web);
        rootView = (RelativeLayout) findViewById(R.id.web_layout_root_view);
        walkView = (XWalkView) findViewById(R.id.webView);
        header_menu_btn = (ImageButton) findViewById(R.id.header_menu_btn);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        initWeb();
        try {
            // The intent's data URI takes precedence; the "url" string extra is only read when
            // there is no data.
            String url = getIntent().getDataString();
            if (url == null) {
                url = getIntent().getStringExtra("url");
            }
            // With no URL from either source nothing is loaded, and the view stays blank.
            if (url != null) {
                walkView.load(url, null);
            }
            Log.d("chromium url", url);
        } catch (Exception ex) {
            ex.printStackTrace();
            walkView.load(null, null);
        }
    }

    private void initWeb() {
        header_menu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopup(v);
            }
        });

        // The page sets the title at two points: once the load passes half way (for example, at 51
        // percent the title is read) and again when loading finishes, so a slow page shows its
        // title before it is fully done.
        walkView.setBackgroundResource(R.drawable.abc_btn_check_material);

        msWebViewClient = new MSWebViewClient(this, walkView) {
            @Override
            public void onLoadStarted(XWalkView view, String url) {
                super.onLoadStarted(view, url);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
                progressBar.setVisibility(View.GONE);
                setTitle(view.getTitle());
            }

            @Override
            public void onProgressChanged(XWalkView view, int progressInPercent) {
                super.onProgressChanged(view, progressInPercent);
                progressBar.setProgress(progressInPercent);
                if(progressInPercent>50){
                    setTitle(view.getTitle());
                }
            }
        };
        // The client with the progress callbacks is passed to the bridge here; the share action
        // later reuses the same client through ActionManager.
        jsBridge = JSBridge.bindJSInterface(this, walkView, msWebViewClient);

        jsBridge.addHandlerListener("changeWebMenu", new JSBridge.EventHandler() {
            @Override
            public void handler(WRequest request, WResponse response) {
                // Each call overwrites all four flags from the request parameters; the change only
                // becomes visible the next time openPopup rebuilds the menu.
                if (request != null && request.params != null) {
                    isScan = request.params.getBoolean("scan");
                    isShare = request.params.getBoolean("share");
                    isCopy = request.params.getBoolean("copy");
                    isReload = request.params.getBoolean("reload");
                    response.success("ok");
                } else {
                    response.error("参数错误");
                }
            }
        });

        jsBridge.addHandlerListener("setWebShareInfo", new JSBridge.EventHandler() {
            @Override
            public void handler(WRequest request, WResponse response) {
                // The fields are stored as given, and the fallbacks for null or empty values are
                // applied only when the share item is clicked.
                if (request != null && request.params != null) {
                    //title,text,url,image
                    shareTitle = request.params.getString("title");
                    shareText = request.params.getString("text");
                    shareUrl = request.params.getString("url");
                    shareImage = request.params.getString("image");
                    response.success("ok");
                } else {
                    response.error("参数错误");
                }
            }
        });

        walkView.setDownloadListener(new XWalkDownloadListener(this) {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The confirmation shows the last segment of the URL path as the file name, with
                // the size from contentLength; nothing is enqueued unless the user confirms.
                final Uri uri = Uri.parse(url);
                DialogUtils.Confirm(WebActivity.this, "文件名：" + uri.getLastPathSegment()+"\n文件大小："+UtilsHelper.formetFileSize(contentLength), "是否确认下载文件？", new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        if (value) {
                            downloadFile(uri, mimetype);
                        }
                    }
                }).show();
            }
        });
    }

    private void downloadFile(final Uri uri, String mimetype) {
        final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 指定下载类型为mimetype
        request.setMimeType(mimetype);
        // Both Wi-Fi and mobile data are allowed, and the file is saved under the public Downloads
        // directory, named after the last URL path segment.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // 显示在下载管理界面
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        // The ID returned by enqueue is captured by the receiver below, because
        // ACTION_DOWNLOAD_COMPLETE is broadcast for every download, not only this one.
        final long resultDownloadId = downloadManager.enqueue(request);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // Broadcasts for other downloads are ignored and leave this receiver registered.
                if(resultDownloadId==downloadId){
                    Cursor cursor = null;
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                    cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The open prompt appears only when the status is successful; for any
                        // other status the receiver still closes the cursor and unregisters
                        // itself.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            String local_uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                            final File file = new File(local_uri);
                            // The MIME type used to open the file is worked out again from its
                            // local file name, not taken from the original mimetype argument.
                            final String mimeType = UtilsHelper.getMimeTypeFromFileName(file.getName());
                            DialogUtils.Confirm(WebActivity.this, file.getName()+"\n文件下载成功，是否打开？", "下载完成", new ValueCallback<Boolean>() {
                                @Override
                                public void onReceiveValue(Boolean value) {
                                    if(value){
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.parse(local_uri),mimeType);
                                        // FLAG_ACTIVITY_NEW_TASK is added to the view intent
                                        // because the file opens in whatever app handles that MIME
                                        // type.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            }).show();
                        }
                    }
                    if(cursor!=null){
                        cursor.close();
                    }
                    // The receiver drops itself from the list before unregistering, so onDestroy
                    // never unregisters it a second time.
                    downloadReceivers.remove(this);
                    WebActivity.this.unregisterReceiver(this);
                }
            }
        };
        // It is tracked before it is registered, so that onDestroy can also unregister a download
        // receiver that never fired.
        downloadReceivers.add(receiver);
        registerReceiver(receiver, filter);
    }

    private void openPopup(final View v) {
        // The menu is rebuilt from the current flags and navigation history on every call, even
        // when the call only closes an open popup.
        menuList.clear();
        if (adapter == null) {
            // The adapter is created once and keeps pointing at menuList, so notifyDataSetChanged
            // below is enough to show the new items.
            adapter = new SimpleAdapter(this, menuList, R.layout.web_popup_menu_item, new String[]{"title", "icon"}, new int[]{R.id.menu_title, R.id.menu_icon});
        }
        // The order of entries is fixed by these checks. For example, with copy on, scan and share
        // off, a back history and reload on, the menu is copy link, back, reload.
        List<Object[]> menus = new ArrayList<Object[]>();
        if (isScan) {
            menus.add(new Object[]{"扫一扫", R.mipmap.icon_expand});
        }
        if (isCopy) {
            menus.add(new Object[]{"复制链接", R.mipmap.icon_paperstack});
        }
        if (walkView.getNavigationHistory().canGoForward()) {
            menus.add(new Object[]{"前进", R.mipmap.icon_arrow_right});
        }
        if (walkView.getNavigationHistory().canGoBack()) {
            menus.add(new Object[]{"后退", R.mipmap.icon_arrow_left});
        }
        if (isReload) {
            menus.add(new Object[]{"重新载入", R.mipmap.icon_reload});
        }
        if (isShare) {
            menus.add(new Object[]{"分享", R.drawable.abc_ic_menu_share_mtrl_alpha});
        }

        // Each pair becomes a map keyed "title" and "icon", which match the adapter's from-keys
        // for the title text and icon views.
        for (Object[] menu : menus) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("title", menu[0]);
            item.put("icon", menu[1]);
            menuList.add(item);
        }
        adapter.notifyDataSetChanged();

        // The drop-down view, its list and the click listener are built only once and reused by
        // later calls.
        if (dropdownView == null) {
            dropdownView = LayoutInflater.from(this).inflate(R.layout.web_popup_menu, null);
            ListView listView = (ListView) dropdownView.findViewById(R.id.popup_list_view);

            int color= ThemeUtils.getColorPrimary();
            // A zero primary color is treated as unset, and the list keeps its default background.
            if(color!=0){
                 listView.setBackgroundColor(color);
            }

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Actions are dispatched by the item's icon resource ID rather than by
                    // position or title, so each menu entry needs its own icon.
                    int icon = (int) menuList.get(position).get("icon");
                    if (icon == R.mipmap.icon_reload) {
                        walkView.reload(XWalkView.RELOAD_IGNORE_CACHE);
                    } else if (icon == R.mipmap.icon_arrow_left) {
                        walkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                    } else if (icon == R.mipmap.icon_arrow_right) {
                        walkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
                    } else if (icon == R.mipmap.icon_expand) {
                        Intent openCameraIntent = new Intent(WebActivity.this, MipcaActivityCapture.class);
                        startActivityForResult(openCameraIntent, QRCODE_REQUEST_CODE);
                    } else if (icon == R.mipmap.icon_paperstack) {
                        String currentUrl = walkView.getUrl();
                        UtilsHelper.copyToClipboard(WebActivity.this, currentUrl);
                        Toast.makeText(getApplicationContext(), currentUrl, Toast.LENGTH_LONG).show();
                    } else if (icon == R.drawable.abc_ic_menu_share_mtrl_alpha) {
                        try {
                            HashMap<String, Object> shareParams = new HashMap<String, Object>();

                            if(shareTitle!=null&&shareTitle.length()>0){
                                shareParams.put("title", shareTitle);
                            }else{
                                // Each share field falls back on its own: title and text default
                                // to the page title, and both url and titleUrl default to the
                                // current page URL.
                                shareParams.put("title", walkView.getTitle());
                            }
                            if(shareUrl!=null&&shareUrl.length()>0){
                                shareParams.put("titleUrl",shareUrl);
                                shareParams.put("url",shareUrl);
                            }else{
                                shareParams.put("titleUrl", walkView.getUrl());
                                shareParams.put("url", walkView.getUrl());
                            }
                            if(shareText!=null&&shareText.length()>0){
                                shareParams.put("text", shareText);
                            }else{
                                shareParams.put("text", walkView.getTitle());
                            }
                            if(shareImage!=null&&shareImage.length()>0){
                                shareParams.put("image", shareImage);
                            }else{
                                // With no image from the page, a snapshot of the web view's
                                // drawing cache is saved as a PNG named after the current time in
                                // milliseconds.
                                walkView.setDrawingCacheEnabled(true);
                                Bitmap bitmap=walkView.getDrawingCache();
                                String imgPath=EasyFile.fullFileName(WebActivity.this, System.currentTimeMillis() + ".png");
                                boolean isSave=FileUtils.bitmapToFile(bitmap, imgPath);
                                // If saving the snapshot fails, the share request is sent with no
                                // image entry at all.
                                if(isSave){
                                    shareParams.put("imagePath", imgPath);
                                }
                            }

                            // Sharing goes to the "Social" action's showShareActionSheet, and the
                            // callback only shows a success or failure toast.
                            ActionManager.getInstance(WebActivity.this, walkView, msWebViewClient).getActionInstance("Social").callAction("Social/showShareActionSheet", shareParams, new WResponse.ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    Toast.makeText(WebActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Object data) {
                                    Toast.makeText(WebActivity.this, "分享失败",  Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d("---->>>>", menuList.get(position).toString());
                    }
                    // Whichever item is chosen, the popup then closes if it is showing.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }

        if (popupWindow == null) {
            // Created once at 200dp wide; being focusable and outside-touchable with a background
            // drawable lets a tap outside it close it.
            popupWindow = new PopupWindow(dropdownView, UtilsHelper.dip2px(this, 200), WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        // A second tap on the menu button closes the popup instead of opening it again.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(v, 0, 0);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back steps one entry back in the web history while one exists; only when there is none
        // does the key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && walkView != null && walkView.getNavigationHistory() != null && walkView.getNavigationHistory().canGoBack()) {
            walkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            if (requestCode == QRCODE_REQUEST_CODE) {
                // A scan result that is a URL loads in this same web view; anything else opens
                // QResultActivity with the raw text.
                String result = data.getStringExtra("result");
                if (UtilsHelper.isUrl(result)) {
                    walkView.load(result, null);
                } else {
                    Intent intent = new Intent(WebActivity.this, QResultActivity.class);
                    intent.putExtra("result", result);
                    startActivity(intent);
                }
            }
        }
        // The superclass is called for every result, including those not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // The bridge is null until onXWalkReady runs, so a resume or pause before that point skips
        // it.
        if (jsBridge != null) {
            jsBridge.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (jsBridge != null) {
            jsBridge.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.getEventBus("js").unregister(this);
        // Only receivers for downloads that have not completed remain in the list at this point.
        for (BroadcastReceiver receiver : downloadReceivers) {
            unregisterReceiver(receiver);
        }
        if (walkView != null) {
            // The view is destroyed before the bridge, and both before the superclass.
            walkView.onDestroy();
        }
        if(jsBridge!=null){
            jsBridge.onDestroy();
        }
        super.onDestroy();
    }

    @Subscriber(tag = "fullScreen")
    public void fullScreen(final boolean full) {
        // Events may arrive on a thread that is not the UI thread, so the header change is posted
        // to the main-thread handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (full) {
                    hideHeader();
                } else {
                    showHeader();
                }
            }
        });
    }
}
