// Stand-in for ShareSDK's ShareCore: nobody is signed in, so no platform can authorize or give user info.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class ShareCore {
    public static boolean canAuthorize(Context context, String platform) {
        return false;
    }

    public static boolean canGetUserInfo(Context context, String platform) {
        return false;
    }
}
