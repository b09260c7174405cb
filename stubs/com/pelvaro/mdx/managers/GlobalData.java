// Stand-in (stubs/) for outside code that can't be had here; the class comment says what it replaces, the README lists it.
package com.pelvaro.mdx.managers;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the host library's global settings store: ints by key, -1 for a key not set.
 */
public class GlobalData {

    private static final Map<GlobalDataKey, Integer> values = new EnumMap<GlobalDataKey, Integer>(GlobalDataKey.class);

    public static synchronized int getInt(GlobalDataKey key) {
        Integer value = values.get(key);
        return value == null ? -1 : value;
    }

    public static synchronized void setInt(GlobalDataKey key, int value) {
        values.put(key, value);
    }

    /** Unsets the logging overrides; the values set by policy stay. */
    public static synchronized void unsetLoggingOverrides() {
        for (GlobalDataKey key : GlobalDataKey.values()) {
            if (!key.name().endsWith("Policy")) {
                values.remove(key);
            }
        }
    }
}
