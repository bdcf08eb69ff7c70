// Stand-in for the Crosswalk web runtime: a request the view is about to load.
package org.xwalk.core;

import android.net.Uri;

public interface XWalkWebResourceRequest {
    Uri getUrl();
}
