// Stand-in for the platform's jsmcommon multi-valued map (HashList).
package com.norbevia.jsmcommon.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map from a key to the list of every value put under it, in the order they were put.
 */
public class HashList {

    private final Map<String, List<Object>> m_lists = new HashMap<String, List<Object>>();
    private final List<Object> m_values = new ArrayList<Object>();

    public HashList() {
    }

    /**
     * Adds the value to the list under the key; earlier values under that key are kept.
     */
    public void put(String key, Object value) {
        List<Object> list = m_lists.get(key);
        if (list == null) {
            list = new ArrayList<Object>();
            m_lists.put(key, list);
        }
        list.add(value);
        m_values.add(value);
    }

    public boolean containsKey(String key) {
        return m_lists.containsKey(key);
    }

    /**
     * @return the values put under the key, in put order, or null when nothing was put under it
     */
    public List get(String key) {
        return m_lists.get(key);
    }

    /**
     * @return every value of every key in put order, in an array of the given array's type
     */
    public Object[] toArray(Object[] array) {
        return m_values.toArray(array);
    }
}
