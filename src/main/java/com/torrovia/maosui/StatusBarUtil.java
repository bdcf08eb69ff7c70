/*
 * Makes the status bar transparent with content drawn beneath it. It also switches the status-bar
 * icons to dark through whichever route the caller picks: MIUI, Flyme or the stock flag.
 */
package com.torrovia.maosui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torrovia.core.utils.ThemeUtils;

/**
 * 状态栏工具：透明状态栏与深色（亮色模式）图标。
 */
public class StatusBarUtil {

    /** 状态栏透明，内容延伸到状态栏下。 */
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared first, because a status-bar color is not applied
            // while it is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // This flag lets the window draw the status-bar background, which setStatusBarColor
            // needs.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Before 5.0 there is no status-bar color call, so only the translucent flag is used.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** 状态栏深色图标。type：1 MIUI，2 Flyme，3 Android 6.0 及以上。 */
    public static void StatusBarLightMode(Activity activity, int type) {
        if (type == 1) {
            ThemeUtils.setMiuiStatusBarDarkMode(activity, true);
        } else if (type == 2) {
            ThemeUtils.setMeizuStatusBarDarkIcon(activity, true);
        } else if (type == 3) {
            View decor = activity.getWindow().getDecorView();
            // ORs the flag in so that existing flags, such as layout fullscreen, stay set; any
            // other type value does nothing.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
