package com.torrovia.base.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovia.hybridcore.R;
import com.torrovia.maosui.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialShareDialogTest {

  @Test
  public void gridOfEveryPlatformToastsTheTappedOneAndCancelCloses() {
    Page.resetSingletons();
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    new SocialShareDialog(a).show();
    Dialog d = ShadowDialog.getLatestDialog();
    GridView grid = d.findViewById(R.id.share_gridView);
    SocialPlatformMap map = new SocialPlatformMap(a);
    assertEquals(11, grid.getCount());
    for (int i = 0; i < grid.getCount(); i++) {
      android.view.View item = grid.getAdapter().getView(i, null, grid);
      assertNotNull(((ImageView) item.findViewById(R.id.imageView1)).getDrawable());
      assertEquals(map.getPlatformMap(map.getNames().get(i)).get("title"),
          ((TextView) item.findViewById(R.id.textView1)).getText().toString());
    }
    grid.performItemClick(null, 2, 2);
    assertEquals("您点中了 " + map.getNames().get(2), ShadowToast.getTextOfLatestToast());
    assertTrue(d.isShowing());
    d.findViewById(R.id.share_cancel).performClick();
    assertFalse(d.isShowing());
  }
}
