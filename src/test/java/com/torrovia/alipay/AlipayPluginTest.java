/*
 * Checks that JSBridge finds the Alipay plugin only once its package is registered. It also checks
 * that loading the plugin twice initializes it once, and that pausing the activity reaches the
 * plugin. The plugin reports these steps on standard output, which the test captures.
 */
package com.torrovia.alipay;

import static org.junit.Assert.assertEquals;

import com.torrovia.core.JSBridge;
import com.torrovia.maosui.MainActivity;
import com.torrovia.maosui.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AlipayPluginTest {
  @Test
  public void registeredPackageLetsTheBridgeLoadAlipayPlugin() throws Exception {
    Page page = Page.start();
    // The bridge is private to MainActivity, so it is read by reflection.
    Field field = MainActivity.class.getDeclaredField("jsBridge");
    field.setAccessible(true);
    JSBridge bridge = (JSBridge) field.get(page.activity);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      // Before the package is registered, this load must print nothing.
      bridge.loadPlugin("Alipay");
      bridge.registerPluginPackage("com.torrovia.alipay");
      bridge.loadPlugin("Alipay");
      // A repeat load must not print initialize a second time.
      bridge.loadPlugin("Alipay");
      page.controller.pause();
    } finally {
      System.setOut(out);
    }
    // The regex removes every line that does not start with AlipayPlugin, leaving only the
    // plugin's own messages in order.
    assertEquals("AlipayPlugin initialize\nAlipayPlugin background\n", printed.toString().replaceAll("(?m)^(?!AlipayPlugin).*\n", ""));
  }
}
