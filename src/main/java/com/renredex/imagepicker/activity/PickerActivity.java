/*
 * Image picking screen that lists every image path in the media store, newest first, in a
 * three-column grid, optionally led by a camera cell. Taps edit the shared AndroidImagePicker
 * selection: single mode finishes at once, and multi mode toggles items until Done. A camera shot
 * is written into a media-store row created beforehand, then added to the selection and finished
 * the same way. Finishing fires the pick listener, optionally centre-crops the first image and
 * fires crop listeners, then returns a scaled copy as the "bitmap" extra.
 */
package com.renredex.imagepicker.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.ImagePresenter;
import com.renredex.imagepicker.UilImagePresenter;
import com.renredex.imagepicker.Util;
import com.renredex.imagepicker.bean.ImageItem;
import com.torrovia.imagepicker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图：网格列出媒体库的图片（可选第一格拍照）。单选点一下即返回，多选点选后按“完成”。
 * 返回 RESULT_OK，extra "bitmap" 为第一张图（isCrop 时取中间的正方形）。
 */
public class PickerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code that ties onActivityResult to the camera launch from onItemClick.
     */
    private static final int REQ_CAMERA = 1431;
    private final AndroidImagePicker picker = AndroidImagePicker.getInstance();
    private final ImagePresenter presenter = new UilImagePresenter();
    private final List<ImageItem> images = new ArrayList<ImageItem>();
    private BaseAdapter adapter;
    /**
     * Read once in onCreate; when true, every grid position is one more than its index in images.
     */
    private boolean showCamera;
    /**
     * Cell side in px: screen width minus 4dp of spacing, split three ways; for example 1080 px
     * wide at density 3 gives (1080 - 12) / 3 = 356.
     */
    private int size;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        showCamera = picker.isShouldShowCamera();
        size = (getResources().getDisplayMetrics().widthPixels - Util.dp2px(this, 4)) / 3;
        // Only the DATA column (file path) is read; a null cursor just leaves the grid empty apart
        // from any camera cell.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                images.add(new ImageItem(c.getString(0)));
            }
            c.close();
        }
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size() + (showCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                // No item objects are exposed; onItemClick maps the position to images by itself.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh view is built for every call and convertView is ignored, so highlight
                // padding and background never carry over from a recycled cell.
                ImageView iv = new ImageView(PickerActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                if (showCamera && position == 0) {
                    iv.setScaleType(ImageView.ScaleType.CENTER);
                    iv.setBackgroundColor(Color.DKGRAY);
                    iv.setImageResource(android.R.drawable.ic_menu_camera);
                } else {
                    ImageItem item = images.get(position - (showCamera ? 1 : 0));
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // contains compares ImageItem by reference, so only objects taken from this
                    // screen's images list are highlighted.
                    if (picker.getSelectedImages().contains(item)) {
                        iv.setPadding(8, 8, 8, 8);
                        iv.setBackgroundColor(Color.GREEN);
                    }
                    presenter.onPresentImage(iv, item.path, size);
                }
                return iv;
            }
        };
        GridView grid = (GridView) findViewById(R.id.picker_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        View done = findViewById(R.id.picker_done);
        // The Done button exists only for multi mode; single mode finishes from the tap itself.
        if (picker.getSelectMode() == AndroidImagePicker.Select_mode.MODE_MUTI) {
            done.setOnClickListener(this);
        } else {
            done.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (showCamera && position == 0) {
            try {
                // Inserting an empty row yields a content URI for the camera app to write into;
                // onActivityResult reads the path back from it or deletes the row on cancel.
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, photoUri), REQ_CAMERA);
            } catch (Exception e) {
                Toast.makeText(this, "无法拍照", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        ImageItem item = images.get(position - (showCamera ? 1 : 0));
        List<ImageItem> selected = picker.getSelectedImages();
        if (picker.getSelectMode() == AndroidImagePicker.Select_mode.MODE_MUTI) {
            // remove returns false when the item was not selected, so one tap adds it and the next
            // tap takes it out again.
            if (!selected.remove(item)) {
                selected.add(item);
            }
            adapter.notifyDataSetChanged();
        } else {
            // Single mode replaces any earlier selection and then runs the same finish path as the
            // Done button.
            selected.clear();
            selected.add(item);
            onClick(null);
        }
    }

    /** 完成：告诉监听器并把第一张图作为 "bitmap" 返回。 */
    @Override
    public void onClick(View v) {
        List<ImageItem> selected = picker.getSelectedImages();
        // With nothing selected the activity finishes without setResult, so the caller gets the
        // default RESULT_CANCELED and no listener fires.
        if (selected.isEmpty()) {
            finish();
            return;
        }
        // The pick listener fires before any decoding, even if the file then fails to decode.
        picker.notifyImagePickComplete();
        // decodeFile returns null for an unreadable file, in which case "bitmap" is returned as
        // null.
        Bitmap bmp = BitmapFactory.decodeFile(selected.get(0).path);
        if (bmp != null) {
            int w = bmp.getWidth(), h = bmp.getHeight();
            if (getIntent().getBooleanExtra("isCrop", false)) {
                // Centre square crop: a 4000x3000 image gives w = h = 3000 with x offset 500 and y
                // offset 0.
                w = h = Math.min(w, h);
                bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - w) / 2, (bmp.getHeight() - h) / 2, w, h);
                // Crop listeners receive the full-resolution square with ratio 1, before the
                // downscale below.
                picker.notifyImageCropComplete(bmp, 1f);
            }
            // 缩小到最长边 480，免得超出 Intent 的大小限制
            float k = Math.min(1f, 480f / Math.max(w, h));
            // Example: 3000x3000 gives k = 0.16 and 480x480, while 200x100 keeps k = 1; Math.max
            // keeps a very thin side at 1 px, since 4000x5 would otherwise scale its 5 px side to
            // 0.
            bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (w * k)), Math.max(1, (int) (h * k)), true);
        }
        setResult(RESULT_OK, new Intent().putExtra("bitmap", bmp));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, as is a camera result when no target row
        // was created.
        if (requestCode != REQ_CAMERA || photoUri == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // A cancelled or failed shot deletes the empty media row created before launch.
            getContentResolver().delete(photoUri, null, null);
            return;
        }
        Cursor c = getContentResolver().query(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                String path = c.getString(0);
                picker.notifyPictureTakeComplete(path);
                // Single mode replaces the selection with the photo, while multi mode appends it
                // after earlier picks.
                if (picker.getSelectMode() != AndroidImagePicker.Select_mode.MODE_MUTI) {
                    picker.getSelectedImages().clear();
                }
                picker.getSelectedImages().add(new ImageItem(path));
            }
            c.close();
        }
        // Finishes straight away; the returned bitmap is the first selected item, which in multi
        // mode is the new photo only if nothing was selected before.
        onClick(null);
    }
}
