package com.norbevia.asv;

import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.version.IVersionInfo;

/**
 * The private constructor makes these four the only instances. Each hands the shared
 * ASVVersionInfo singleton to SDSCategory, so all categories carry the same component version.
 */
public class ASVCategory extends SDSCategory
{
    // Audit Category
    public static final SDSCategory AUDIT = new ASVCategory("Audit", com.norbevia.asv.ASVVersionInfo.instance());
  
    // Trace Category
    public static final SDSCategory TRACE = new ASVCategory("Trace", com.norbevia.asv.ASVVersionInfo.instance());

    // Perf Category
    public static final SDSCategory PERF = new ASVCategory("Perf", com.norbevia.asv.ASVVersionInfo.instance());

    // Runtime Usage Tracking Category for ASV Events
    public static final SDSCategory RUNTIME = new ASVCategory("Audit.RTUsage", com.norbevia.asv.ASVVersionInfo.instance());
  
    /**
     * Private constructor that the ASVCategory makes use of.
     */
    private ASVCategory(final String name, IVersionInfo versionInfo)
    {
        super(name, versionInfo);
    }
}
