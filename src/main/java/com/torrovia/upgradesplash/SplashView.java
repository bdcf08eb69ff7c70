/*
 * Full-screen splash image with a countdown "skip" label in the top-right corner, driven by a
 * Handler that ticks once per second. The listener is told of completion when the count reaches 0,
 * and of taps on the image or the label. After a tap, completion is also reported if the view has
 * already been detached.
 */
package com.torrovia.upgradesplash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 全屏启动图, 右上角为倒计时按钮 (跳过).
 */
public class SplashView extends FrameLayout {
    private final TextView timeView;
    private final ImageView imageView;
    /**
     * Created on the constructing thread's looper, so ticks run on the thread that built the view.
     */
    private final Handler handler = new Handler();
    private SplashListener splashListener;
    /**
     * Countdown value shown on the label and returned by getTime.
     */
    private int time;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The count drops before it is drawn, which is why start adds 1: with 3 seconds, the
            // label shows 3, 2 and 1 at one-second steps, then 0, and completion is reported.
            time--;
            timeView.setText("跳过 " + time);
            if (time > 0) {
                handler.postDelayed(this, 1000);
            } else if (splashListener != null) {
                splashListener.onCompleted(SplashView.this);
            }
        }
    };

    public SplashView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splashListener != null) splashListener.onImageClick(SplashView.this);
                // 点击后启动页已关闭时, 与倒计时结束一样收尾 (如显示待定的升级提示)
                if (splashListener != null && getParent() == null) splashListener.onCompleted(SplashView.this);
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        // Semi-transparent black background, alpha 0x88 out of 0xff.
        timeView.setBackgroundColor(0x88000000);
        timeView.setPadding(24, 12, 24, 12);
        timeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splashListener != null) splashListener.onTimeClick(SplashView.this);
                if (splashListener != null && getParent() == null) splashListener.onCompleted(SplashView.this);
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        // These margins and the padding above are raw pixels, not dp.
        lp.setMargins(0, 60, 30, 0);
        addView(timeView, lp);
    }

    public void setSplashListener(SplashListener splashListener) {
        this.splashListener = splashListener;
    }

    public void start(Bitmap image, int seconds) {
        imageView.setImageBitmap(image);
        time = seconds + 1;
        // The first tick runs at once, so the full count shows immediately.
        tick.run();
    }

    public void stop() {
        // Only removes the pending tick; onCompleted is not called.
        handler.removeCallbacks(tick);
    }

    public int getTime() {
        return time;
    }

    public interface SplashListener {
        void onCompleted(SplashView splashView);

        void onImageClick(SplashView splashView);

        void onTimeClick(SplashView splashView);
    }
}
