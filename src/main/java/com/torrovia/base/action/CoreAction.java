/*
 * Handles bridge calls from web content: each public method reads its arguments from
 * request.params, carries out one device, theme, window, storage, push or network task against the
 * inherited activity, and most reply through the WResponse with success or error. ajax replies at
 * once with a tag and reports progress later as ajax:* events dispatched through the same
 * response, and playSound starts playback only once its sample has loaded. The soundPool field is
 * the only state this class keeps between calls.
 */
package com.torrovia.base.action;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.githang.statusbar.StatusBarCompat;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.torrovia.activity.BaseActivity;
import com.torrovia.activity.WebActivity;
import com.torrovia.core.WRequest;
import com.torrovia.core.WResponse;
import com.torrovia.core.action.Action;
import com.torrovia.core.utils.DensityUtil;
import com.torrovia.core.utils.HttpUtils;
import com.torrovia.core.utils.KVStorage;
import com.torrovia.core.utils.SystemBarTintManager;
import com.torrovia.core.utils.ThemeUtils;
import com.torrovia.core.utils.UtilsHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.BasicHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoreAction extends Action {
    /**
     * 日志输出
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void logger(WRequest request, WResponse response) {
        String level = request.params.getString("level");
        String args = request.params.getString("args");
        String LOGGER_TAG = "HYBRID";
        // Only the exact upper-case names DEBUG, ERROR, WARNING and INFO are logged, all under the
        // tag HYBRID; any other level logs nothing, and no reply is sent either way.
        switch (level) {
            case "DEBUG":
                Log.d(LOGGER_TAG, args.toString());
                break;
            case "ERROR":
                Log.e(LOGGER_TAG, args.toString());
                break;
            case "WARNING":
                Log.w(LOGGER_TAG, args.toString());
                break;
            case "INFO":
                Log.i(LOGGER_TAG, args.toString());
                break;
        }
    }

    /**
     * 获取手机设备信息
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void getDeviceInfo(WRequest request, WResponse response) {
        UtilsHelper.UIDevice device = UtilsHelper.getDeviceInfo();
        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("brand", device.getBrand());
        data.put("name", device.getName());
        data.put("systemName", device.getSystemName());
        data.put("systemVersion", device.getSystemVersion());
        data.put("batteryLevel", device.getBatteryLevel());
        data.put("batteryState", device.getBatteryState());
        data.put("batteryMonitoringEnabled", device.isBatteryMonitoringEnabled());
        data.put("uuid", UtilsHelper.getUUID(activity));
        data.put("model", device.getModel());
        // localizedModel repeats the model value and orientation is always 0.
        data.put("localizedModel", device.getModel());
        data.put("orientation", 0);

        // The network map's "status" and "statusString" entries are copied out under the names
        // networkState and networkStatus.
        HashMap<String, Object> status = UtilsHelper.getNetworkInfo(activity);

        data.put("networkState", status.get("status"));
        data.put("networkStatus", status.get("statusString"));

        PackageInfo packageInfo = UtilsHelper.getAppPackageInfo(activity);
        // appVersion and appVersionCode are present in the reply only when the package info could
        // be read.
        if (packageInfo != null) {
            data.put("appVersion", packageInfo.versionName);
            data.put("appVersionCode", packageInfo.versionCode);
        }

        response.success(new JSONObject(data));
    }

    /**
     * 获取网络状态信息
     *
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void getNetworkStatus(WRequest request, WResponse response) {
        // Replies with the helper's map as is, so the keys are status and statusString rather than
        // the names getDeviceInfo uses.
        response.success(new JSONObject(UtilsHelper.getNetworkInfo(activity)));
    }

    public void setStatusBarStyle(WRequest request, WResponse response) {
        String colorPrimary = request.params.getString("color");

        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a
        // colour name it does not know.
        tintManager.setTintColor(Color.parseColor(colorPrimary));
    }

    /**
     * 设置主题
     * 包含状态栏，导航条等
     */
    public void setTheme(WRequest request, WResponse response) {
        boolean lightStatusBar = request.params.getBoolean("lightStatusBar");
        final String colorPrimary = request.params.getString("primaryColor");
        String text = request.params.getString("color");
        try {
            // The listener is attached to the first child of the content view and removes itself
            // on its first layout pass, so the tint is applied once, after layout, when fullscreen
            // state can be checked.
            final View rootView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists only from API 16, so older devices use
                    // the earlier removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // 非全屏时给状态栏着色
                    if (!DensityUtil.isViewFullScreen(activity, webView)) {
                        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
                        tintManager.setStatusBarTintEnabled(true);
                        tintManager.setTintColor(Color.parseColor(colorPrimary));
                    }
                }
            });
        } catch (Exception e) {
        }

        int color = Color.parseColor(colorPrimary);
        int textColor = Color.parseColor(text);
        // The primary colour fills the first three theme slots and the "color" parameter supplies
        // the text colour.
        ThemeUtils.setAll(color, color, color, textColor, lightStatusBar);

        // 设置图标颜色
        String brand = UtilsHelper.getDeviceInfo().getBrand().toLowerCase();
        if (brand.contains("meizu")) {
            // Dark icons are asked for when lightStatusBar is false; for example lightStatusBar
            // true passes false to the brand-specific helper.
            ThemeUtils.setMeizuStatusBarDarkIcon(activity,lightStatusBar ? false : true);
        } else if (brand.contains("xiaomi")) {
            ThemeUtils.setMiuiStatusBarDarkMode(activity, lightStatusBar ? false : true);
        }
        // StatusBarCompat is applied only on API 23 and above, in addition to any brand-specific
        // call made above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(activity, color, lightStatusBar);
        }

        response.success("设置成功!");
    }

    /**
     * 隐藏NavigationBar
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void setNavigationBarHide(WRequest request, WResponse response) {
        boolean hide = request.params.getBoolean("hide");
        // Hosts that are not a BaseActivity ignore the call, and no reply is sent in either case.
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)activity;
            if (hide) {
                baseActivity.hideHeader();
            } else {
                baseActivity.showHeader();
            }
        }
    }

    /**
     * 打开一个新的HTML窗体
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void openWindow(WRequest request, WResponse response) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", request.params.getString("url"));
        activity.startActivity(intent);
        // Success is sent as soon as the activity start has been requested, not when the page
        // loads.
        response.success("success");
    }

    /**
     * 关闭窗口
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void closeWindow(WRequest request, WResponse response) {
        // An activity whose class name contains MainActivity is never finished, for example
        // com.app.MainActivity stays open; no reply is sent.
        if (!activity.getClass().getName().contains("MainActivity")) {
            activity.finish();
        }
    }

    /**
     * 关闭HTML窗体
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void finish(WRequest request, WResponse response) {
        if (activity != null) {
            activity.finish();
        }
        response.success("success");
    }

    /**
     * 退出应用程序
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void exit(WRequest request, WResponse response) {
        // Ends the process at once, so no reply reaches the caller.
        System.exit(0);
    }

    /**
     * 退出应用程序
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void exitApp(WRequest request, WResponse response) {
        // Same as exit: ends the process without replying.
        System.exit(0);
    }

    /**
     * 调起震动
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void playVibrate(WRequest request, WResponse response) {
        Vibrator vibrator = (Vibrator)activity.getSystemService(Service.VIBRATOR_SERVICE);
        // Vibrator patterns alternate off and on times in milliseconds starting with off: wait
        // 100, buzz 0, wait 100, buzz 200, wait 100, buzz 200; repeat index -1 plays the pattern
        // once.
        long [] pattern = {100, 0, 100, 200, 100, 200};
        vibrator.vibrate(pattern, -1);
        response.success("success");
    }

    /**
     * Kept between calls so the next playSound can release the previous pool, and with it any
     * sound still playing.
     */
    private SoundPool soundPool;

    /**
     * 播放音频
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void playSound(WRequest request, WResponse response) {
        String sound = request.params.getString("url");
        if (soundPool != null) {
            soundPool.release();
        }
        // A fresh pool with room for one stream on the system audio stream is built for every
        // call.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        try {
            if (sound.endsWith(".caf")) {
                // Names ending in .caf are played from an .mp3 file instead, for example ding.caf
                // becomes ding.mp3, which is then opened from the assets folder sounds/.
                sound = sound.substring(0, sound.length() - 4) + ".mp3";
            }
            AssetFileDescriptor assetFileDescriptor = activity.getAssets().openFd("sounds/" + sound);
            final SoundPool finalSoundPool = soundPool;
            soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                public void onLoadComplete(SoundPool soundPool, int soundID, int status) {
                    // Plays sound ID 1 at full volume on both channels, once, at normal rate,
                    // without using the soundID argument; the pool is new and holds only this one
                    // sample.
                    finalSoundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset reaches here as an IOException and is reported as an error;
            // otherwise success is sent right away, before playback starts.
            response.error(e.getLocalizedMessage());
            return;
        }
        response.success("success");
    }

    /**
     * 设置应用程序图标上的角标数字
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void setIconBadge(WRequest request, WResponse response) {
        // Always answers with an error on this platform.
        response.error("android does not support this operation.");
        return;
    }

    /**
     * 保存本地配置
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void setValue(WRequest request, WResponse response) {
        String key = (String)request.params.get("key");
        // A null or empty key is rejected before anything is stored; the value is passed on as
        // given.
        if (key == null || key.length() == 0) {
            response.error("key 不能为空");
            return;
        }
        KVStorage.getInstance(activity).setValue(key, request.params.get("value"));
        response.success("success");
    }

    /**
     * 读取本地配置
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void getValue(WRequest request, WResponse response) {
        String key = (String)request.params.get("key");
        if (key == null || key.length() == 0) {
            response.error("key 不能为空");
            return;
        }
        Object value = KVStorage.getValueForKey(key);
        response.success(value);
    }

    /**
     * 读取个推clientId
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void getGeTuiClientId(WRequest request, WResponse response) {
        String clientid = PushManager.getInstance().getClientid(activity.getApplicationContext());
        Log.d("getui", "clientId:" + clientid);
        // A null or empty client ID from the push SDK is reported as an error.
        if (clientid != null && clientid.length() > 0) {
            response.success(clientid);
        } else {
            response.error("获取错误");
        }
    }

    /**
     * 设置是否接收推送
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void setPushSwitch(WRequest request, WResponse response) {
        // Push is turned on when pushOn is absent, because the default is true.
        boolean isOn = request.params.getBoolean("pushOn", true);
        if (isOn) {
            PushManager.getInstance().turnOnPush(activity);
        } else {
            PushManager.getInstance().turnOffPush(activity);
        }
        response.success("ok");
    }

    /**
     * 保存本地KV存储
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void setKVStoreValue(WRequest request, WResponse response) {
        String name = request.params.getString("name", null);
        Object value = request.params.get("value");

        // Both name and value are required; on success the stored value is echoed back.
        if (name == null || value == null) {
            response.error("set store fail.");
            return;
        }

        KVStorage.setValueForKey(activity, name, value);
        response.success(value);
    }

    /**
     * 获取本地KV存储
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void getKVStoreValue(WRequest request, WResponse response) {
        String name = request.params.getString("name", null);

        // Only the name is required here; the stored object is returned as the reply.
        if (name == null) {
            response.error("set store fail.");
            return;
        }

        Object object = KVStorage.getValueForKey(activity, name);
        response.success(object);
    }

    public void ajax(WRequest request, final WResponse response) {
        // Defaults: method get, data type json and an empty JSON object as the body.
        String type = request.params.getString("type", "get");
        String dataType = request.params.getString("dataType", "json");
        JSONObject data = request.params.getJSONObject("data", new JSONObject());
        String url = request.params.getString("url");

        AsyncHttpClient client = HttpUtils.getAjaxClient();
        // The tag joins the millisecond clock and a random double, for example "ajax_tag_" + 1234
        // + 0.5731 gives ajax_tag_12340.5731; JS uses it to match the later ajax events to this
        // call.
        final String ajaxTag = "ajax_tag_" + System.currentTimeMillis() + new Random().nextDouble();

        request.params.getBoolean("showMask", true);

        // Only URLs starting with "http" pass, which covers https; others fail before any request
        // is sent.
        if (url == null || !url.startsWith("http")) {
            response.error("Wrong url!");
            return;
        }

        // The data type name is turned into a MIME type, which is sent as the body's content type.
        String mimeType = UtilsHelper.getMimeTypeFromExtension(dataType);

            BasicHttpEntity body = new BasicHttpEntity();
        // The body is the JSON text of data and is attached for every method, get and delete
        // included; getBytes() uses the platform's default charset.
        ByteArrayInputStream paramsIn = new ByteArrayInputStream(data.toString().getBytes());
        body.setContent(paramsIn);


        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(30);



        // Callbacks turn the request's life into events for JS: beforeSend on start, success or
        // error with data, statusCode and tag, and complete at the end. The overloads differ by
        // how the body was parsed: plain text, a JSON object or a JSON array.
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public Object getTag() { // handle.setTag 只弱引用 tag，请求已结束时还会丢掉它
                return ajaxTag;
            }

            @Override
            public void onStart() {
                super.onStart();

                // 调用JS回调
                response.dispatchEvent("ajax:beforeSend", getTag());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("data", responseString);
                params.put("statusCode", statusCode);
                params.put("tag", getTag());

                response.dispatchEvent("ajax:success", new JSONObject(params));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("data", responseBody);
                params.put("statusCode", statusCode);
                params.put("tag", getTag());

                response.dispatchEvent("ajax:success", new JSONObject(params));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("data", responseBody);
                params.put("statusCode", statusCode);
                params.put("tag", getTag());

                response.dispatchEvent("ajax:success", new JSONObject(params));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("data", responseString);
                params.put("statusCode", statusCode);
                // Failure events also carry the throwable's message under "error".
                params.put("error", throwable.getLocalizedMessage());
                params.put("tag", getTag());

                response.dispatchEvent("ajax:error", new JSONObject(params));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("data", errorResponse);
                params.put("statusCode", statusCode);
                params.put("error", throwable.getLocalizedMessage());
                params.put("tag", getTag());

                response.dispatchEvent("ajax:error", new JSONObject(params));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("data", errorResponse);
                params.put("statusCode", statusCode);
                params.put("error", throwable.getLocalizedMessage());
                params.put("tag", getTag());

                response.dispatchEvent("ajax:error", new JSONObject(params));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                response.dispatchEvent("ajax:complete", getTag());
            }
        };

        RequestHandle handle;
        // The method name is matched case-insensitively, and any value other than post, put or
        // delete falls back to get, so "PATCH" sends a GET.
        switch (type.toLowerCase()) {
            case "post":
                handle = client.post(activity, url, body, mimeType, handler);
                break;
            case "put":
                handle = client.put(activity, url, body, mimeType, handler);
                break;
            case "delete":
                handle = client.delete(activity, url, body, mimeType, handler);
                break;
            default:
                handle = client.get(activity, url, body, mimeType, handler);
                break;
        }
        handle.setTag(ajaxTag);
        // The tag is the immediate reply; results arrive later only as dispatched events.
        response.success(ajaxTag);
    }

    /**
     * 打开第三方应用，浏览器
     * @param request 原始的请求指令
     * @param response 响应器
     */
    public void openURL(WRequest request, WResponse response) {
        String url = request.params.getString("url", null);
        String action = request.params.getString("action");

        // Without an action a URL is required and the action becomes ACTION_VIEW; with an explicit
        // action the URL may be left out.
        if (action == null || action.length() < 1) {
            if (url == null) {
                response.error("url not is empty!");
                return;
            }
            action = Intent.ACTION_VIEW;
        }

        Intent intent = new Intent(action);

        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null && uri.getScheme() != null) {
                intent.setData(uri);
            }
        }

        try {
            // Request code 0 is passed; the catch also covers the case where no installed app can
            // handle the intent.
            activity.startActivityForResult(intent, 0);
            response.success("success");
        } catch (Exception e) {
            response.error("open url failed.");
            e.printStackTrace();
        }
    }
}
