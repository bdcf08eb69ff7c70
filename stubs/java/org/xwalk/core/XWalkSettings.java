// Stand-in for the Crosswalk web runtime: the settings of an XWalkView, kept as given.
package org.xwalk.core;

import android.os.Build;

public class XWalkSettings {
    private String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") Crosswalk";
    private int textZoom = 100;
    private boolean wideViewPort;

    public String getUserAgentString() {
        return userAgent;
    }

    public void setUserAgentString(String userAgent) {
        this.userAgent = userAgent;
    }

    public int getTextZoom() {
        return textZoom;
    }

    public void setTextZoom(int textZoom) {
        this.textZoom = textZoom;
    }

    public void setUseWideViewPort(boolean use) {
        wideViewPort = use;
    }
}
