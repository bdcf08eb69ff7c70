/*
 * Registers the fixture package and checks which class answers an action name. Core is answered
 * from elsewhere, with a failure message because it has no who method there. Probe, which exists
 * only in the fixture package, answers "probe".
 */
package com.torrovia.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrovia.core.BridgeTest;
import com.torrovia.core.JSBridge;
import com.torrovia.maosui.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassUtilsTest {

  @Test
  public void firstRegisteredPackageWins() throws Exception {
    Page page = Page.start();
    JSBridge bridge = BridgeTest.bridge(page);
    bridge.registerActionPackage("com.torrovia.core.utils.actions");
    assertTrue(page.call("Core", "who", null).getString("data").startsWith("调用失败"));
    assertEquals("probe", page.call("Probe", "who", null).get("data"));
  }
}
