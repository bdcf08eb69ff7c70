// Stand-in for the Crosswalk web runtime: an Activity whose runtime is ready when it first resumes.
package org.xwalk.core;

import android.app.Activity;

public abstract class XWalkActivity extends Activity {
    private boolean ready;

    @Override
    protected void onResume() {
        super.onResume();
        if (!ready) {
            ready = true;
            onXWalkReady();
        }
    }

    protected abstract void onXWalkReady();
}
