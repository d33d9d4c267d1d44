// Stand-in for the platform's jsmcommon log categories (JSMCommonCategory).
package com.norbevia.jsmcommon.util;

import com.norbevia.jsmcommon.logging.SDSCategory;

/**
 * The log categories of the common library itself.
 */
public final class JSMCommonCategory {

    /** Audit messages of the common library. */
    public static final SDSCategory AUDIT = new SDSCategory("Audit", null);

    /** Trace messages of the common library. */
    public static final SDSCategory TRACE = new SDSCategory("Trace", null);

    private JSMCommonCategory() {
    }
}
