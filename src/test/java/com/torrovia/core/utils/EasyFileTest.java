/*
 * Checks that the launched app unpacked its web app under filesDir/web and loaded the unpacked
 * index.html. EasyFile resolves and reads the same files, and the web app version the splash utils
 * report matches the one in webapp_version.txt.
 */
package com.torrovia.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.torrovia.maosui.Page;
import com.torrovia.upgradesplash.SplashUpgradeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EasyFileTest {

  @Test
  public void loadedPageIsTheUnpackedFile() {
    Page page = Page.start();
    Context app = RuntimeEnvironment.getApplication();
    // The first loaded URL is a file URI, and its path is the file on disk.
    File index = new File(Uri.parse(page.view.getLoadedUrls().get(0)).getPath());
    assertEquals(new File(app.getFilesDir(), "web/index.html"), index);
    EasyFile easyFile = EasyFile.getInstance(app);
    assertEquals(index.getPath(), easyFile.fullFileName("web/index.html"));
    assertTrue(easyFile.readTextFile("web/index.html").contains("WebViewJavascriptBridge"));
    // trim drops any whitespace or newline around the number before parsing.
    assertEquals(Integer.parseInt(easyFile.readTextFile("web/webapp_version.txt").trim()),
        SplashUpgradeUtils.getWebAppVersionCode(app));
  }
}
