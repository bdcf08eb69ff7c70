/*
 * Checks whether a laid-out view is at least as tall as the screen height.
 */
package com.torrovia.core.utils;

import android.app.Activity;
import android.view.View;

/**
 * 尺寸相关工具
 */
public class DensityUtil {

    /**
     * view 是否占满整个屏幕高度（即延伸到状态栏之下）
     */
    public static boolean isViewFullScreen(Activity activity, View view) {
        // A null view, or one not laid out yet with height 0, gives false.
        return view != null && view.getHeight() >= UtilsHelper.getScreenSize(activity).y;
    }
}
