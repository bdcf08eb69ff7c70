/*
 * Tints the status bar by placing a plain view of status-bar height at the top of the window's
 * decor view, behind a transparent status bar. The view is found by its tag, so a second manager
 * for the same activity reuses it instead of stacking another. The view starts hidden until
 * tinting is enabled.
 */
package com.torrovia.core.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 在状态栏后面放一个纯色 view，用来给（透明的）状态栏着色。
 */
public class SystemBarTintManager {
    private static final String TAG = "SystemBarTintView";
    private View tintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        tintView = decor.findViewWithTag(TAG);
        if (tintView == null) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // The height is 0 when the platform dimension is missing, which leaves the view with
            // no visible area.
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP);
            tintView = new View(activity);
            tintView.setTag(TAG);
            tintView.setVisibility(View.GONE);
            decor.addView(tintView, params);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintColor(int color) {
        tintView.setBackgroundColor(color);
    }
}
