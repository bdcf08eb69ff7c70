/*
 * Application subclass that, after the base application's setup, initialises the shared Universal
 * Image Loader singleton so later display calls find it configured.
 */
package com.renredex.imagepicker;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torrovia.core.HybridApplication;

/** 应用基类：在 HybridApplication 之上初始化 Universal Image Loader（UilImagePresenter 用）。 */
public class A3App extends HybridApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Default display options cache decoded images in memory and honour EXIF orientation; this
        // must run before any displayImage call on the singleton.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).considerExifParams(true).build())
                .build());
    }
}
