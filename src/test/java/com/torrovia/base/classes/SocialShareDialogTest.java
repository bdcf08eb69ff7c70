/*
 * Shows the share dialog on a plain activity and checks its grid against SocialPlatformMap: one
 * cell per name, in the same order, each with an icon and the mapped title. Tapping a cell shows a
 * toast naming it, and the cancel view dismisses the dialog.
 */
package com.torrovia.base.classes;

import static org.junit.Assert.*;

import android.app.*;
import android.view.View;
import android.widget.*;

import com.torrovia.hybridcore.R;
import com.torrovia.maosui.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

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
    // The grid is expected to hold 11 cells, one for each name in the map.
    assertEquals(11, grid.getCount());
    for (int i = 0; i < grid.getCount(); i++) {
      View item = grid.getAdapter().getView(i, null, grid);
      assertNotNull(((ImageView) item.findViewById(R.id.imageView1)).getDrawable());
      assertEquals(map.getPlatformMap(map.getNames().get(i)).get("title"),
          ((TextView) item.findViewById(R.id.textView1)).getText().toString());
    }
    // Clicking position 2 should toast the third name from the map.
    grid.performItemClick(null, 2, 2);
    assertEquals("您点中了 " + map.getNames().get(2), ShadowToast.getTextOfLatestToast());
    d.findViewById(R.id.share_cancel).performClick();
    assertFalse(d.isShowing());
  }
}
