// Stand-in for the Crosswalk web runtime: the application base class.
package org.xwalk.core;

import android.app.Application;

public class XWalkApplication extends Application {
}
