// Stand-in for the Baidu statistics SDK's error logger: logs the throwable.
package com.baidu.mobstat;

import android.util.Log;

public class cu {
    public static void b(Throwable t) {
        Log.w("StatService", t);
    }
}
