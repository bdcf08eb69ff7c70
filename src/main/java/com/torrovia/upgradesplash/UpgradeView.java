/*
 * A RelativeLayout that shows upgrade progress. show inflates R.layout.upgrade_view, sets its
 * ProgressBar to a maximum of 100 and adds the layout as a child, and setProgress then moves the
 * bar.
 */
package com.torrovia.upgradesplash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class UpgradeView extends RelativeLayout {
    private ProgressBar progressBar;

    public UpgradeView(Context context) {
        super(context);
    }

    public UpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View initView() {
        View v;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated without a parent and then added by show. Each call adds another
        // copy, and progressBar points at the newest one.
        v = inflater.inflate(R.layout.upgrade_view, null);
        progressBar = (ProgressBar) v.findViewById(R.id.upgrade_progress_bar);
        progressBar.setMax(100);
        return v;
    }

    public void show() {
        View view = initView();
        addView(view);
    }

    public void setProgress(int progress) {
        // The bar is null until show has run, so calling this earlier throws a
        // NullPointerException.
        progressBar.setProgress(progress);
    }
}
