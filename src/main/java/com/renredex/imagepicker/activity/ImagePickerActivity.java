/*
 * Runs one image-picker round trip and reports the selection over an event bus. Once its widgets
 * are set up, it launches PickerActivity in single-select mode with the camera shown, passing
 * along the caller's isCrop flag. Button clicks can relaunch the picker in single or multi mode.
 * When the result is OK, onActivityResult posts the shared picker's selected images under the tag
 * ImagePickerActivityResult. It then clears that selection and closes this screen whatever the
 * outcome. The AndroidImagePicker singleton carries the mode, camera flag, listeners and selection
 * between this screen and PickerActivity.
 */
package com.renredex.imagepicker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.ImagePresenter;
import com.renredex.imagepicker.UilImagePresenter;
import com.renredex.imagepicker.Util;
import com.renredex.imagepicker.bean.ImageItem;
import com.torrovia.activity.BaseActivity;
import com.torrovia.core.utils.EventBusHelper;
import com.torrovia.imagepicker.R;

import java.util.List;

public class ImagePickerActivity extends BaseActivity implements View.OnClickListener,AndroidImagePicker.OnPictureTakeCompleteListener ,AndroidImagePicker.OnImageCropCompleteListener ,AndroidImagePicker.OnImagePickCompleteListener
{
    private static final String TAG = ImagePickerActivity.class.getSimpleName();
    private final int REQ_IMAGE = 1433;
    private final int REQ_IMAGE_CROP = 1435;
    private ImageView ivCrop ;

    @Override
    public void setContentRootView() {
        setContentView(R.layout.activity_image_picker);
        // The named bus is registered while the layout is set, before any picker result can
        // arrive; onDestroy unregisters from the same name.
        EventBusHelper.getEventBus("ImagePickerActivity").register(this);
    }

    @Override
    public void initWidget() {
        // The base call runs initComponents, so header theming is applied before the picker is
        // launched.
        super.initWidget();
        mAdapter = new SelectAdapter(this);
        // Width in pixels of the display, used by SelectAdapter to size its grid cells.
        screenWidth = getWindowManager().getDefaultDisplay()
                .getWidth();
        // Pairs with removeOnImageCropCompleteListener in onDestroy.
        AndroidImagePicker.getInstance().addOnImageCropCompleteListener(this);

        // Open the picker directly in single-select mode
        Intent intent = new Intent();
        AndroidImagePicker ip = AndroidImagePicker.getInstance();
        // Mode and camera flag are stored on the singleton, so they must be set before the launch
        // for the picker to read them.
        ip.setSelectMode(AndroidImagePicker.Select_mode.MODE_SINGLE);
        ip.setShouldShowCamera(true);
        int reqCode = REQ_IMAGE_CROP;
        intent.setClass(ImagePickerActivity.this, PickerActivity.class);
        // Defaults to false when the caller supplied no isCrop extra.
        intent.putExtra("isCrop", getIntent().getBooleanExtra("isCrop", false)) ;
        // Uses REQ_IMAGE_CROP, so this first result takes the crop branch of onActivityResult.
        startActivityForResult(intent, reqCode);
    }

    private int screenWidth;

    @Override
    public void onImageCropComplete(Bitmap bmp, float ratio)
    {
        Log.v("ImagePickerActivity","onImageCropComplete");
    }

    @Override
    public void onImagePickComplete(List<ImageItem> items)
    {
        Log.v("ImagePickerActivity","onImagePickComplete");
    }

    @Override
    public void onPictureTakeComplete(String picturePath)
    {
        Log.v("ImagePickerActivity","onPictureTakeComplete");
    }

    @Override
    protected void onResume() {
        // These are set again on every resume, before the base resume, so this screen is the
        // current listener whenever it is shown.
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
        AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
        super.onResume();
    }

    /**
     * Builds a new square, gray-backed ImageView for every item and leaves loading to the
     * presenter; convertView is never reused.
     */
    class SelectAdapter extends ArrayAdapter<ImageItem> {

        public SelectAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageItem item = getItem(position);

            getLayoutInflater();
            // Three columns across the width minus 20 dp. For example, on a 1080 px screen where
            // 20 dp is 60 px, each cell is (1080 - 60) / 3 = 340 px square.
            int width = (screenWidth - Util.dp2px(ImagePickerActivity.this,
                    20)) / 3;

            ImageView imageView = new ImageView(ImagePickerActivity.this);
            imageView.setBackgroundColor(Color.GRAY);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
                    width);
            imageView.setLayoutParams(params);
            // The cell width is passed along so the presenter can size the image to the cell.
            presenter.onPresentImage(imageView, item.path, width);
            return imageView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results post nothing but still reach the clear and finish below.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQ_IMAGE)
            {
                final List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
                // Subscribers on the ImagePickerActivity bus receive the selected list tagged
                // ImagePickerActivityResult.
                EventBusHelper.getEventBus("ImagePickerActivity").post(imageList, "ImagePickerActivityResult");
            }
            else if (requestCode == REQ_IMAGE_CROP)
            {
                // A result without data or extras gives a null bitmap.
                Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("bitmap");
                // Crop results post the same selected list under the same tag as multi-select
                // results.
                EventBusHelper.getEventBus("ImagePickerActivity").post(AndroidImagePicker.getInstance().getSelectedImages(), "ImagePickerActivityResult");
            }
        }
        // Runs after any post and on every result, so the next picker session starts with an empty
        // shared selection.
        AndroidImagePicker.getInstance().clearSelectedImages();
        finish();
    }

    SelectAdapter mAdapter;
    GridView mGridView;
    ImagePresenter presenter = new UilImagePresenter();

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        AndroidImagePicker ip = AndroidImagePicker.getInstance();
        // Stays -1 for the camera, crop and unknown ids, so those clicks start nothing; crop only
        // changes the picker settings.
        int reqCode = -1;
        switch (v.getId())
        {
            case R.id.camera:
                break;
            case R.id.single:
                ip.setSelectMode(AndroidImagePicker.Select_mode.MODE_SINGLE);
                ip.setShouldShowCamera(true);
                // Single mode returns through the crop branch of onActivityResult, and multi mode
                // through REQ_IMAGE.
                reqCode = REQ_IMAGE_CROP;
                intent.setClass(ImagePickerActivity.this, PickerActivity.class);
                break;
            case R.id.multi:
                ip.setSelectMode(AndroidImagePicker.Select_mode.MODE_MUTI);
                ip.setShouldShowCamera(true);
                reqCode = REQ_IMAGE;
                intent.setClass(ImagePickerActivity.this, PickerActivity.class);
                break;
            case R.id.crop:
                ip.setSelectMode(AndroidImagePicker.Select_mode.MODE_SINGLE);
                ip.setShouldShowCamera(true);
                break;

            default:
                break;
        }
        if (reqCode > 0)
        {
            startActivityForResult(intent, reqCode);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the bus registration from setContentRootView and the crop listener added in
        // initWidget.
        EventBusHelper.getEventBus("ImagePickerActivity").unregister(this);
        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(this);
        super.onDestroy();
    }
}
