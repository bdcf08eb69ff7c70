/*
 * ImagePresenter that hands file paths to the Universal Image Loader singleton configured in
 * A3App.
 */
package com.renredex.imagepicker;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/** 用 Universal Image Loader（A3App 里初始化）显示文件。 */
public class UilImagePresenter implements ImagePresenter {
    @Override
    public void onPresentImage(ImageView imageView, String imageUri, int size) {
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri), imageView, new ImageSize(size, size));
    }
}
