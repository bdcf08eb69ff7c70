/*
 * Drives the image picker flow end to end under Robolectric. The test writes a real PNG where the
 * media store says the image lives, then starts ImagePickerActivity. It follows the request that
 * activity starts for PickerActivity, taps the image in the picker's grid and feeds the picker's
 * result back. Finally it checks the list posted on the "ImagePickerActivity" event bus. A second
 * test checks that an empty result closes the screen and that a destroyed screen ignores later
 * crop notifications.
 */
package com.renredex.imagepicker.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.GridView;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.torrovia.core.utils.EventBusHelper;
import com.torrovia.imagepicker.R;
import com.torrovia.maosui.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.simple.eventbus.Subscriber;

import java.io.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {
  /**
   * Last list received on the event bus; pick() nulls it first so a stale post from an earlier
   * round cannot satisfy the size check.
   */
  private List<ImageItem> posted;

  /**
   * Registered on the "ImagePickerActivity" bus in the test; it copies the list so later changes
   * to the caller's list cannot alter what is asserted.
   */
  @Subscriber(tag = "ImagePickerActivityResult")
  private void picked(List<ImageItem> items) {
    posted = new ArrayList<>(items);
  }

  /** Taps the image in the picker (then 完成 when multi) and hands its result back. */
  private void pick(ImagePickerActivity a, IntentForResult request, File png, boolean multi) {
    posted = null;
    // The picker is built from the exact intent ImagePickerActivity asked for, so any extras it
    // passed, such as isCrop, reach the picker.
    PickerActivity p = Robolectric.buildActivity(PickerActivity.class, request.intent).setup().get();
    GridView grid = p.findViewById(R.id.picker_grid);
    assertEquals(2, grid.getCount()); // camera entry, then the image
    // Position 1 skips the camera entry at position 0 and selects the PNG.
    grid.performItemClick(null, 1, 1);
    if (multi) p.findViewById(R.id.picker_done).performClick();
    assertTrue(p.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

    // Hands the picker's result intent back to the waiting ImagePickerActivity, which triggers the
    // event bus post checked next.
    shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
    assertEquals(1, posted.size());
    assertEquals(png.getPath(), posted.get(0).path);
    // After posting, the shared picker's selection must be empty, or the next pick would start
    // with this image already chosen.
    assertTrue(AndroidImagePicker.getInstance().getSelectedImages().isEmpty());
    assertTrue(a.isFinishing());
  }

  @Test
  public void pickedImageIsPostedSelectionClearedAndScreenCloses() throws Exception {
    // Reset before any activity is built so state left by other tests does not leak in.
    Page.resetSingletons();
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues image = new ContentValues();
    image.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
    image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
    // Inserting a row and reading back its DATA column gives the file path the media store
    // expects, which is where the picker will look.
    Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image),
        new String[] {MediaStore.Images.Media.DATA}, null, null, null);
    c.moveToFirst();
    File png = new File(c.getString(0));
    c.close();
    // The PNG is 40 by 20 pixels and written losslessly at quality 100; parent folders are created
    // first because the media path may not exist yet.
    png.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(png)) {
      Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    EventBusHelper.getEventBus("ImagePickerActivity").register(this);

    // The same start intent is reused for both rounds; the assertion below checks that isCrop is
    // forwarded to the picker.
    Intent start = new Intent().putExtra("isCrop", true);
    ImagePickerActivity a = Robolectric.buildActivity(ImagePickerActivity.class, start).setup().get();
    IntentForResult single = shadowOf(a).getNextStartedActivityForResult();
    assertEquals(PickerActivity.class.getName(), single.intent.getComponent().getClassName());
    assertTrue(single.intent.getBooleanExtra("isCrop", false));
    pick(a, single, png, false);

    a = Robolectric.buildActivity(ImagePickerActivity.class, start).setup().get();
    // Discards the picker request fired on setup, so the next request read is the one started by
    // the multi button.
    shadowOf(a).getNextStartedActivityForResult();
    // Switching to multi mode starts a fresh picker request, in which a done tap is needed before
    // the picker finishes.
    a.findViewById(R.id.multi).performClick();
    pick(a, shadowOf(a).getNextStartedActivityForResult(), png, true);
  }

  @Test
  public void resultWithoutExtrasClosesAndClosedScreenHearsNoMore() {
    Page.resetSingletons();
    ActivityController<ImagePickerActivity> c = Robolectric.buildActivity(ImagePickerActivity.class).setup();
    // A result intent with no extras must still close the screen instead of waiting.
    shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
    assertTrue(c.get().isFinishing());
    c.pause().stop().destroy();
    // Logs are cleared after destroy so only output caused by the crop notification below is
    // examined.
    ShadowLog.clear();
    // After destroy, the activity must write nothing under its tag, which shows it no longer
    // listens to the picker.
    AndroidImagePicker.getInstance().notifyImageCropComplete(null, 1f);
    assertTrue(ShadowLog.getLogsForTag("ImagePickerActivity").isEmpty());
  }
}
