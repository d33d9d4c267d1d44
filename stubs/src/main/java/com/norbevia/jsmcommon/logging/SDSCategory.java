// Stand-in for the platform's log category SDSCategory (jsmcommon logging).
package com.norbevia.jsmcommon.logging;

import com.norbevia.jsmcommon.version.IVersionInfo;

/**
 * A named log category ("Audit", "Trace", "Perf", ...) of a component. Its messages go to the
 * java.util.logging logger "sds.&lt;name&gt;"; the component's version is named when the
 * category logs a service start or stop.
 */
public class SDSCategory
{
    private final String m_name;
    private final IVersionInfo m_versionInfo;

    /**
     * @param name        the category name; a dot makes a sub-category ("Audit.RTUsage")
     * @param versionInfo the component's version, may be null
     */
    public SDSCategory(String name, IVersionInfo versionInfo)
    {
        if (name == null)
            throw new IllegalArgumentException("SDSCategory name must not be null");
        m_name = name;
        m_versionInfo = versionInfo;
    }

    public String getName()
    {
        return m_name;
    }

    public IVersionInfo getVersionInfo()
    {
        return m_versionInfo;
    }

    public String toString()
    {
        return m_name;
    }
}
