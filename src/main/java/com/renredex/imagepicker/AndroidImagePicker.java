/*
 * Process-wide picker state shared between the caller and the picking screen. The caller sets the
 * mode and camera flag and registers listeners, and the picking screen fills the selected list and
 * fires the notify methods. One lazily created instance holds everything, so settings and
 * selections carry over between picker launches until they are cleared or overwritten. Crop
 * listeners are kept as a list, while the picture-take and pick listeners each hold only the last
 * one set.
 */
package com.renredex.imagepicker;

import android.graphics.Bitmap;

import com.renredex.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/** 选图的共享状态：选择模式、是否显示拍照入口、已选图片和各监听器。 */
public class AndroidImagePicker {

    /**
     * Plain int constants compared against selectMode; any value other than MODE_MUTI behaves as
     * single selection in the picking screen.
     */
    public interface Select_mode {
        int MODE_SINGLE = 0;
        int MODE_MUTI = 1;
    }

    public interface OnImageCropCompleteListener {
        void onImageCropComplete(Bitmap bmp, float ratio);
    }

    public interface OnPictureTakeCompleteListener {
        void onPictureTakeComplete(String picturePath);
    }

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }

    private static AndroidImagePicker instance;

    private int selectMode = Select_mode.MODE_SINGLE;
    private boolean shouldShowCamera;
    /**
     * Final and returned as-is by getSelectedImages, so callers edit this very list rather than a
     * copy.
     */
    private final List<ImageItem> selectedImages = new ArrayList<ImageItem>();
    /**
     * Added and removed by equals, which ImageItem does not override, so removal needs the same
     * listener instance; adding one twice makes it fire twice.
     */
    private final List<OnImageCropCompleteListener> cropListeners = new ArrayList<OnImageCropCompleteListener>();
    private OnPictureTakeCompleteListener pictureTakeListener;
    private OnImagePickCompleteListener imagePickListener;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isShouldShowCamera() {
        return shouldShowCamera;
    }

    public void setShouldShowCamera(boolean shouldShowCamera) {
        this.shouldShowCamera = shouldShowCamera;
    }

    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public void clearSelectedImages() {
        selectedImages.clear();
    }

    public void addOnImageCropCompleteListener(OnImageCropCompleteListener l) {
        cropListeners.add(l);
    }

    public void removeOnImageCropCompleteListener(OnImageCropCompleteListener l) {
        cropListeners.remove(l);
    }

    public void setOnPictureTakeCompleteListener(OnPictureTakeCompleteListener l) {
        pictureTakeListener = l;
    }

    public void setOnImagePickCompleteListener(OnImagePickCompleteListener l) {
        imagePickListener = l;
    }

    /**
     * Listeners run in the order they were added, on the caller's thread.
     */
    public void notifyImageCropComplete(Bitmap bmp, float ratio) {
        for (OnImageCropCompleteListener l : cropListeners) {
            l.onImageCropComplete(bmp, ratio);
        }
    }

    public void notifyPictureTakeComplete(String picturePath) {
        if (pictureTakeListener != null) {
            pictureTakeListener.onPictureTakeComplete(picturePath);
        }
    }

    /**
     * Hands over the live selection list, so a listener that keeps it sees later changes or
     * clears.
     */
    public void notifyImagePickComplete() {
        if (imagePickListener != null) {
            imagePickListener.onImagePickComplete(selectedImages);
        }
    }
}
