// Stand-in for the platform's jsmcommon per-thread properties (ThreadProperties).
package com.norbevia.jsmcommon.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values that belong to the thread serving a request (component id, operation, lock
 * manager, tracking information). Each thread sees only its own values; clear() drops them all
 * at the end of the request.
 */
public final class ThreadProperties {

    private static final ThreadLocal<Map<String, Object>> PROPERTIES = new ThreadLocal<Map<String, Object>>() {
        protected Map<String, Object> initialValue() {
            return new HashMap<String, Object>();
        }
    };

    private ThreadProperties() {
    }

    /**
     * Sets a text property of the current thread; a null value removes it.
     */
    public static void setProperty(String key, String value) {
        setObject(key, value);
    }

    /**
     * Sets an object property of the current thread; a null value removes it.
     */
    public static void setObject(String key, Object value) {
        if (value == null) {
            PROPERTIES.get().remove(key);
        } else {
            PROPERTIES.get().put(key, value);
        }
    }

    /**
     * @return the property of the current thread, or null when it is not set
     */
    public static Object getObject(String key) {
        return PROPERTIES.get().get(key);
    }

    /**
     * Removes every property of the current thread.
     */
    public static void clear() {
        PROPERTIES.remove();
    }
}
