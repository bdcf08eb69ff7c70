/*
 * Contract for drawing an image file path into a square grid cell.
 */
package com.renredex.imagepicker;

import android.widget.ImageView;

/** 把一张图片（文件路径）显示到 ImageView，size 为格子边长（px）。 */
public interface ImagePresenter {
    void onPresentImage(ImageView imageView, String imageUri, int size);
}
