/*
 * Connects requests from the hybrid layer to ShareSDK social platforms. It can show a share panel,
 * share directly, authorize, check or remove authorization, and read a user's profile or friend
 * list. Each public method first builds the SocialPlatformMap if it is missing, which turns the
 * request's integer "platform" code into a ShareSDK Platform, and then calls ShareSDK.initSDK.
 * Asynchronous methods store their WResponse in the shared response field and attach the single
 * actionListener. That listener later turns the platform's completion, error or cancel callback
 * into a reply on whichever response was stored last, so overlapping calls answer only the most
 * recent caller.
 */
package com.torrovia.base.action;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.onekeyshare.ShareCore;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torrovia.base.classes.SocialPlatformMap;
import com.torrovia.core.WRequest;
import com.torrovia.core.WResponse;
import com.torrovia.core.action.Action;
import com.torrovia.core.utils.ArrayUtils;
import com.torrovia.hybridcore.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SocialAction
 */
@SuppressWarnings("unused")
public class SocialAction extends Action {
    /**
     * 平台映射关系
     */
    private SocialPlatformMap platformMap;
    /**
     * 回调接口
     */
    private WResponse response;
    /**
     * 授权、分享等相应的action监听器
     */
    private PlatformActionListener actionListener = new PlatformActionListener() {
        // Routes on the action code ShareSDK passes in. A code not listed here sends no reply, so
        // a caller hears back only through these branches.
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            switch (action) {
                // No reply is sent at this step. The showUser(null) request fetches the current
                // account's profile, and its completion is expected to come back through this same
                // listener as the user-info branch below, which finally answers the caller.
                case 1: {
                    // 授权之后，获取用户信息
                    platform.showUser(null);
                    break;
                }
                case 2: {
                    // 获取用户朋友列表
                    if (response != null) {
                        // A null payload is reported as a plain error string rather than the JSON
                        // object built in the other branch.
                        if (hashMap == null) {
                            response.error("数据获取失败");
                        } else {
                            HashMap<String, Object> result = new HashMap<>();
                            // hasNext compares the total with the next cursor. For example,
                            // total_number 50 and next_cursor 20 give 50 >= 20, so hasNext is
                            // true. Both values are cast to Integer, so they must arrive as
                            // Integer objects.
                            result.put("hasNext", ((Integer) hashMap.get("total_number")).intValue()
                                    >= ((Integer) hashMap.get("next_cursor")).intValue());
                            // The cursors, total and users list are passed through unchanged under
                            // renamed keys.
                            result.put("nextCursor", hashMap.get("next_cursor"));
                            result.put("prevCursor", hashMap.get("previous_cursor"));
                            result.put("total", hashMap.get("total_number"));
                            result.put("users", hashMap.get("users"));
                            response.success(new JSONObject(result));
                        }
                    }
                    break;
                }
                case 8: {
                    // 用户信息获取完成
                    HashMap<String, Object> result = new HashMap<>();
                    // The profile fields are read from the platform's local PlatformDb, not from
                    // hashMap. The whole payload is still forwarded as rawData, so fields not
                    // copied here remain available.
                    PlatformDb db = platform.getDb();
                    result.put("uid", db.getUserId());
                    result.put("nickname", db.getUserName());
                    result.put("gender", db.getUserGender());
                    result.put("icon", db.getUserIcon());
                    result.put("platformType", platform.getId());
                    result.put("token", db.getToken());
                    result.put("secret", db.getTokenSecret());
                    result.put("rawData", hashMap);
                    if (response != null) {
                        response.success(new JSONObject(result));
                    }
                    break;
                }
                // Both codes produce the same success object. Its shape matches onError and
                // onCancel, except that state is 1 here and 0 there.
                case 9:
                case 65535: {
                    // 分享成功
                    if (response != null) {
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("state", 1);
                        // platformMap is created by every public method before a listener is
                        // attached, so it is set by the time this callback runs.
                        result.put("platform", platformMap.getPlatformCode(platform));
                        result.put("platformName", platform.getName());
                        result.put("error", null);
                        response.success(new JSONObject(result));
                    }
                    break;
                }
            }
        }

        // Errors reuse the share-result shape with state 0 and the exception's message, and are
        // sent through response.error rather than success.
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // 返回错误信息
            if (response != null) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("state", 0);
                result.put("platform", platformMap.getPlatformCode(platform));
                result.put("platformName", platform.getName());
                result.put("error", throwable.getMessage());
                response.error(new JSONObject(result));
            }
        }

        // A cancel is reported like an error but carries a fixed text instead of an exception
        // message.
        @Override
        public void onCancel(Platform platform, int action) {
            // 返回用户取消操作信息
            if (response != null) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("state", 0);
                result.put("platform", platformMap.getPlatformCode(platform));
                result.put("platformName", platform.getName());
                result.put("error", "用户取消操作");
                response.error(new JSONObject(result));
            }
        }
    };

    /**
     * 显示分享面板
     *
     * @param request  WRequest
     * @param response WResponse
     */
    public void showShareActionSheet(WRequest request, WResponse response) {
        // The response is stored before anything else, so every listener callback triggered by
        // this panel answers this caller.
        this.response = response;
        if (this.platformMap == null) {
            this.platformMap = new SocialPlatformMap(activity);
        }
        // 初始化组件
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // When the request has no title, the app name is used.
        oks.setTitle(request.params.getString("title", activity.getString(R.string.app_name)));
        oks.setTitleUrl(request.params.getString("titleUrl"));
        oks.setText(request.params.getString("text"));
        // A non-empty local imagePath takes precedence. Only when it is empty is the remote
        // "image" URL used.
        if (!request.params.getString("imagePath").equals("")) {
            oks.setImagePath(request.params.getString("imagePath"));
        } else {
            oks.setImageUrl(request.params.getString("image"));
        }
        oks.setUrl(request.params.getString("url"));
        oks.setSite(activity.getString(R.string.app_name));
        // Runs per platform at share time. Blank or missing text and title are replaced with a
        // fixed phrase. For the two Weibo platforms the URL is appended after a space, so text
        // "Hi" with url "u1" becomes "Hi u1".
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            /**
             * 适配处理不同分享平台的内容文字
             *
             * @param platform 平台
             * @param shareParams 分享参数
             */
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                if (shareParams.getText() == null || shareParams.getText().trim().equals("")) {
                    shareParams.setText("毛遂自荐");
                }
                if (shareParams.getTitle() == null || shareParams.getTitle().trim().equals("")) {
                    shareParams.setTitle("毛遂自荐");
                }
                if (platform.getName().equals(SinaWeibo.NAME) || platform.getName().equals(TencentWeibo.NAME)) {
                    shareParams.setText(shareParams.getText() + " " + shareParams.getUrl());
                }
            }
        });
        // Share results from the panel come back through the same listener that the direct share
        // and authorize paths use.
        oks.setCallback(this.actionListener);
        //分享点击的方式
        oks.setDialogMode();
        //分享页面的网址
        oks.setSiteUrl(request.params.getString("siteUrl"));
        //允许显示的平台
        JSONArray platforms = request.params.getJSONArray("platforms");
        // When "platforms" is absent, nothing is hidden. When it is present, plats collects the
        // allowed codes, and an entry that cannot be read becomes 0.
        if (platforms != null) {
            int[] plats = new int[platforms.length()];
            for (int i = 0; i < platforms.length(); i++) {
                try {
                    plats[i] = (Integer) platforms.get(i);
                } catch (JSONException e) {
                    plats[i] = 0;
                }
            }
            // A platform stays visible only if its mapped code is non-zero and appears in plats,
            // where a negative inArray result means absent. For example, plats [1, 3] leaves only
            // the platforms mapped to 1 and 3, and an entry of 0 never shows anything because code
            // 0 is always hidden.
            Platform[] allPlatforms = ShareSDK.getPlatformList();
            for (Platform platform : allPlatforms) {
                int code = this.platformMap.getPlatformCode(platform);
                if (code == 0 || ArrayUtils.inArray(plats, code) < 0) {
                    oks.addHiddenPlatform(platform.getName());
                }
            }
        }
        // 显示分享面板
        oks.show(activity);
    }

    /**
     * 第三方授权
     *
     * @param request  WRequest
     * @param response WResponse
     */
    public void authorize(WRequest request, WResponse response) {
        // Unlike share, this method stores the response only after the platform is found, so an
        // unknown code gets its error without replacing the stored response.
        if (this.platformMap == null) {
            this.platformMap = new SocialPlatformMap(activity);
        }
        ShareSDK.initSDK(activity);
        try {
            // Any exception during the lookup or the SDK calls is only printed, and the caller
            // then gets no reply.
            Platform platform = this.platformMap.getPlatformByCode(request.params.getInt("platform"));
            if (platform == null) {
                response.error("不支持的平台");
            } else {
                this.response = response;
                platform.setPlatformActionListener(this.actionListener);
                // 获取用户信息
                if (ShareCore.canAuthorize(activity, platform.getName())) {
                    platform.showUser(null);
                } else {
                    // 重新授权
                    platform.authorize();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 第三方分享动作
     *
     * @param request  WRequest
     * @param response WResponse
     */
    public void share(WRequest request, WResponse response) {
        // The response is stored before the lookup, so an earlier pending caller stops receiving
        // callbacks even if this lookup fails.
        this.response = response;
        if (this.platformMap == null) {
            this.platformMap = new SocialPlatformMap(activity);
        }
        // 初始化组件
        ShareSDK.initSDK(activity);
        Platform platform = this.platformMap.getPlatformByCode(request.params.getInt("platform"));
        if (platform != null) {
            Platform.ShareParams shareParams;
            // A platform-specific ShareParams subclass is chosen by the platform name. Any name
            // not listed gets the base Platform.ShareParams.
            switch (platform.getName()) {
                case "Wechat":
                    // 微信分享参数
                    shareParams = new Wechat.ShareParams();
                    break;
                case "QQ":
                    // QQ好友分享
                    shareParams = new QQ.ShareParams();
                    break;
                case "WechatMoments":
                    // 微信朋友圈
                    shareParams = new WechatMoments.ShareParams();
                    break;
                case "WechatFavorite":
                    // 微信收藏
                    shareParams = new WechatFavorite.ShareParams();
                    break;
                case "SinaWeibo":
                    // 微博分享
                    shareParams = new SinaWeibo.ShareParams();
                    break;
                case "TencentWeibo":
                    // 腾讯微博分享
                    shareParams = new TencentWeibo.ShareParams();
                    break;
                case "Renren":
                    // 人人网分享
                    shareParams = new Renren.ShareParams();
                    break;
                default:
                    // 其他平台使用通用分享参数
                    shareParams = new Platform.ShareParams();
                    break;
            }
            // The fields are filled with the same rules as the share panel, including the app-name
            // title fallback and the imagePath-over-image choice.
            shareParams.setTitle(request.params.getString("title", this.activity.getString(R.string.app_name)));
            shareParams.setTitleUrl(request.params.getString("titleUrl"));
            shareParams.setText(request.params.getString("text"));
            // 分享图片路径
            if (!request.params.getString("imagePath").equals("")) {
                shareParams.setImagePath(request.params.getString("imagePath"));
            } else {
                shareParams.setImageUrl(request.params.getString("image"));
            }
            shareParams.setUrl(request.params.getString("url"));
            shareParams.setSite(this.activity.getString(R.string.app_name));
            // 获取分享类型
            int shareType = 1;
            // The local branch is chosen only when the converted path names a file that exists on
            // disk. A path to a missing file falls through to the remote-URL rules.
            String imagePath = String.valueOf(shareParams.getImagePath());
            if (imagePath != null && new File(imagePath).exists()) {
                shareType = 2;
                if (imagePath.endsWith(".gif")) {
                    shareType = 9;
                } else if (shareParams.getUrl() != null && !TextUtils.isEmpty(shareParams.getUrl())) {
                    shareType = 4;
                    if (shareParams.getMusicUrl() != null && !TextUtils.isEmpty(shareParams.getMusicUrl())) {
                        shareType = 5;
                    }
                }
            } else {
                // The same rules apply to the remote URL, judged by its text alone: a ".gif"
                // suffix gives 9, otherwise 2, 4 or 5 as above.
                String imageUrl = shareParams.getImageUrl();
                if (imageUrl != null && !TextUtils.isEmpty(String.valueOf(imageUrl))) {
                    shareType = 2;
                    if (String.valueOf(imageUrl).endsWith(".gif")) {
                        shareType = 9;
                    } else if (shareParams.getUrl() != null && !TextUtils.isEmpty(shareParams.getUrl())) {
                        shareType = 4;
                        if (shareParams.getMusicUrl() != null && !TextUtils.isEmpty(shareParams.getMusicUrl())) {
                            shareType = 5;
                        }
                    }
                }
            }
            // 兼容shareType
            if (request.params.getInt("contentType", 0) == 0) {
                shareParams.setShareType(shareType);
            } else {
                shareParams.setShareType(request.params.getInt("contentType", 0));
            }
            platform.setPlatformActionListener(this.actionListener);
            // 执行图文分享
            platform.share(shareParams);
        } else {
            // An unmapped code is reported with the requested number included in the message.
            response.error("not found platform by " + request.params.getInt("platform"));
        }
    }

    /**
     * 检测是否已经授权成功
     *
     * @param request  WRequest
     * @param response WResponse
     */
    public void hasAuthorized(WRequest request, WResponse response) {
        // Answers synchronously with true only when the code maps to a platform whose
        // authorization is valid. No listener is attached, and the stored response is left
        // untouched.
        if (this.platformMap == null) {
            this.platformMap = new SocialPlatformMap(activity);
        }
        ShareSDK.initSDK(activity);
        // 平台对应
        Platform platform = this.platformMap.getPlatformByCode(request.params.getInt("platform"));
        response.execute(platform != null && platform.isAuthValid(), request.params.getData());
    }

    /**
     * 取消授权
     *
     * @param request  WRequest
     * @param response WResponse
     */
    public void cancelAuthorize(WRequest request, WResponse response) {
        // Like hasAuthorized, this method answers synchronously and does not touch the shared
        // response field.
        if (this.platformMap == null) {
            this.platformMap = new SocialPlatformMap(activity);
        }
        ShareSDK.initSDK(activity);
        // 平台对应
        Platform platform = this.platformMap.getPlatformByCode(request.params.getInt("platform"));
        // The platform's stored account is removed; the answer is false for an unknown code, and
        // request.params is passed back.
        if (platform != null) {
            platform.removeAccount(true);
        }
        response.execute(platform != null, request.params);
    }

    /**
     * 获得用户朋友列表
     *
     * @param request  WRequest
     * @param response WResponse
     */
    public void getFriends(WRequest request, WResponse response) {
        if (this.platformMap == null) {
            this.platformMap = new SocialPlatformMap(activity);
        }
        ShareSDK.initSDK(activity);
        // 平台对应
        Platform platform = this.platformMap.getPlatformByCode(request.params.getInt("platform"));
        // A single error message covers both an unknown code and a failed canGetUserInfo check, so
        // the caller cannot tell them apart.
        if (platform != null && (ShareCore.canGetUserInfo(this.activity, platform.getName()))) {
            // 定义回调函数
            this.response = response;
            // 通知callback函数
            platform.setPlatformActionListener(this.actionListener);
            // The page size and page number are forwarded as given. The page of friends arrives
            // asynchronously in the listener's friend-list branch.
            platform.listFriend(request.params.getInt("pageSize"), request.params.getInt("page"), null);
        } else {
            response.error("平台可能未授权");
        }
    }

    /**
     * 获得用户信息
     *
     * @param request  WRequest
     * @param response WResponse
     */
    public void getUserInfo(WRequest request, WResponse response) {
        if (this.platformMap == null) {
            this.platformMap = new SocialPlatformMap(activity);
        }
        ShareSDK.initSDK(activity);
        // 平台对应
        Platform platform = this.platformMap.getPlatformByCode(request.params.getInt("platform"));
        // This uses the same gate and error as getFriends.
        if (platform != null && (ShareCore.canGetUserInfo(this.activity, platform.getName()))) {
            // 定义回调函数
            this.response = response;
            // 通知callback函数
            platform.setPlatformActionListener(this.actionListener);
            // The profile for the given user name arrives asynchronously in the listener's
            // user-info branch, which builds the uid, nickname and token object.
            platform.showUser(request.params.getString("userName"));
        } else {
            response.error("平台可能未授权");
        }
    }
}
