// Stand-in for the ShareSDK social sign-in and share service: knows its platforms by name and signs
// nobody in (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static final String[] NAMES = {"SinaWeibo", "TencentWeibo", "Douban", "QZone", "Renren", "KaiXin",
            "ShortMessage", "Wechat", "WechatMoments", "QQ", "WechatFavorite"};
    // The codes SocialPlatformMap gives these platforms.
    private static final int[] IDS = {1, 2, 5, 6, 7, 8, 19, 997, 23, 998, 37};
    private static Platform[] platforms;

    public static synchronized void initSDK(Context context) {
        if (platforms == null) {
            platforms = new Platform[NAMES.length];
            for (int i = 0; i < NAMES.length; i++) {
                platforms[i] = new Platform(NAMES[i], IDS[i]);
            }
        }
    }

    public static Platform[] getPlatformList() {
        return platforms;
    }

    public static Platform getPlatform(Context context, String name) {
        initSDK(context);
        for (Platform p : platforms) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }
}
