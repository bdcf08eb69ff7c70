/*
 * Checks QResultActivity, which shows a scanned QR result. It renders the result extra with a
 * fixed header, copies the text to the clipboard with a toast, and closes on the back button. With
 * no result extra it shows an error text instead.
 */
package com.torrovia.activity;

import static org.junit.Assert.*;

import android.content.*;
import android.widget.TextView;

import com.torrovia.hybridcore.R;
import com.torrovia.maosui.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QResultActivityTest {

  /**
   * Resets Page state before each build so each opened activity starts fresh.
   */
  private static QResultActivity open(Intent intent) {
    Page.resetSingletons();
    return Robolectric.buildActivity(QResultActivity.class, intent).setup().get();
  }

  private static String text(QResultActivity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void showsCopiesAndCloses() {
    QResultActivity a = open(new Intent().putExtra("result", "你好 QR"));
    assertEquals("扫描结果", text(a, R.id.header_title_text));
    assertEquals("你好 QR", text(a, R.id.qr_result_textView));
    assertEquals(0xFFFFFFFF, ((TextView) a.findViewById(R.id.qr_result_copy)).getCurrentTextColor()); // the layout's
    a.findViewById(R.id.qr_result_copy).performClick();
    assertEquals("你好 QR", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE))
        .getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("内容已复制", ShadowToast.getTextOfLatestToast());
    a.findViewById(R.id.header_back_btn).performClick();
    assertTrue(a.isFinishing());

    // Opens a second activity with no "result" extra; the fallback error message replaces the
    // text.
    assertEquals("扫码结果错误！", text(open(new Intent()), R.id.qr_result_textView));
  }
}
