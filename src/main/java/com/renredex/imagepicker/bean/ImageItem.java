/*
 * Image entry holding only a file path; it does not override equals, so equality is by reference.
 */
package com.renredex.imagepicker.bean;

/** 一张图片：文件路径。 */
public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
