// Stand-in for the Crosswalk web runtime: the base of a view's chrome client.
package org.xwalk.core.internal;

import org.xwalk.core.XWalkView;

public class XWalkWebChromeClient {
    public XWalkWebChromeClient(XWalkView view) {
    }
}
