// Stand-in for the Crosswalk web runtime: the runtime is always there, so the first onResume runs the complete command.
package org.xwalk.core;

import android.app.Activity;

public class XWalkActivityDelegate {
    private final Runnable completeCommand;
    private boolean ready;

    public XWalkActivityDelegate(Activity activity, Runnable cancelCommand, Runnable completeCommand) {
        this.completeCommand = completeCommand;
    }

    public void onResume() {
        if (!ready) {
            ready = true;
            completeCommand.run();
        }
    }

    public boolean isXWalkReady() {
        return ready;
    }

    public boolean isSharedMode() {
        return false;
    }
}
