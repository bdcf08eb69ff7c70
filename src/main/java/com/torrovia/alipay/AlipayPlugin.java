/*
 * Plugin subclass whose lifecycle hooks print their own names to standard output; initialize also
 * hands the package com.torrovia.base.action, which holds AlipayAction, CoreAction and
 * CoreUIAction, to ActionManager.registrePackage.
 */
package com.torrovia.alipay;

import com.torrovia.core.Plugin;
import com.torrovia.core.action.ActionManager;

public class AlipayPlugin extends Plugin {
    @Override
    public void initialize() {
        System.out.println("AlipayPlugin initialize");
        ActionManager.getInstance(activity, webView, wvjbWebViewClient).registrePackage("com.torrovia.base.action");
    }

    @Override
    public void background() {
        System.out.println("AlipayPlugin background");
    }

    @Override
    public void foreground() {
        System.out.println("AlipayPlugin foreground");
    }

    @Override
    public void destroy() {
        System.out.println("AlipayPlugin destroy");
    }
}
