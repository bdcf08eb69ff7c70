/*
 * Resizes the activity's root view to sit above the soft keyboard when the window draws under a
 * transparent status bar and adjustResize has no effect. A global layout listener compares the
 * visible frame's bottom edge with the root view height on every layout pass and sets the root
 * view's height to match.
 */
package com.torrovia.core.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 透明状态栏（全屏）下 adjustResize 不起作用：弹出软键盘时手动把内容高度缩到键盘之上。
 */
public class AndroidBug5497Workaround {
    private View childOfContent;
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams layoutParams;

    /**
     * No reference is kept; the instance stays alive through the listener registered on the view
     * tree.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // The first child of the content frame is the view set by setContentView, so this must run
        // after setContentView.
        childOfContent = content.getChildAt(0);
        // The same LayoutParams object is kept and mutated, then applied with requestLayout.
        layoutParams = childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // 状态栏透明，内容从屏幕顶端开始，可用高度即可见区域的底边
        int usableHeightNow = r.bottom;
        // Only a change in the visible bottom triggers resizing, so the layout pass caused by
        // requestLayout returns here without work.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A quarter of the root height separates the keyboard from smaller insets: root 1920
            // and bottom 1100 give a difference of 820 > 480, so the height becomes 1100; bottom
            // 1920 gives 0 and restores MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // 键盘弹出
                layoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
