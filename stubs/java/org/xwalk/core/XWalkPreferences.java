// Stand-in for the Crosswalk web runtime: runtime preferences, kept as set.
package org.xwalk.core;

import java.util.HashMap;

public class XWalkPreferences {
    private static final HashMap<String, Boolean> values = new HashMap<>();

    public static void setValue(String key, boolean enabled) {
        values.put(key, enabled);
    }
}
