/*
 * Holds theme colors in static fields for native screens, where 0 means unset. It also switches
 * status-bar icons to dark on Flyme and MIUI by reflecting on their vendor window fields and
 * methods. Each reflective helper catches every exception, so on other systems it does nothing.
 */
package com.torrovia.core.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 页面设置的主题颜色（Core.setTheme），供原生界面使用；0 表示未设置。
 */
public class ThemeUtils {
    /**
     * Stays 0 until setAll runs.
     */
    private static int colorPrimary;
    private static int textColor;

    public static void setAll(int colorPrimary, int colorPrimaryDark, int colorAccent, int textColor, boolean lightStatusBar) {
        ThemeUtils.colorPrimary = colorPrimary;
        ThemeUtils.textColor = textColor;
    }

    public static int getColorPrimary() {
        return colorPrimary;
    }

    public static int getTextColor() {
        return textColor;
    }

    /**
     * 魅族 Flyme：状态栏图标是否用深色
     */
    public static void setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag is a static constant, hence getInt(null); the flag set itself is read from
            // this window's attributes.
            int bit = darkFlag.getInt(null);
            int flags = meizuFlags.getInt(lp);
            // Sets or clears only that bit and keeps the other vendor flags.
            meizuFlags.setInt(lp, dark ? flags | bit : flags & ~bit);
            // The attributes are reapplied so the changed flags take effect on the window.
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            // 非 Flyme 系统
        }
    }

    /**
     * 小米 MIUI：状态栏文字和图标是否用深色
     */
    public static void setMiuiStatusBarDarkMode(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int bit = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            // setExtraFlags(value, mask) changes only the masked bit: passing the bit turns dark
            // mode on, and passing 0 turns it off.
            window.getClass().getMethod("setExtraFlags", int.class, int.class).invoke(window, dark ? bit : 0, bit);
        } catch (Exception e) {
            // 非 MIUI 系统
        }
    }
}
