// Stand-in for the platform's version part selector BuildComposite (jsmcommon version).
package com.norbevia.jsmcommon.version;

/**
 * One part of a dotted version number such as "11.1.7.1234".
 */
public final class BuildComposite
{
    /** The first part: 11 in "11.1.7.1234". */
    public static final BuildComposite MAJOR_VERSION = new BuildComposite("MAJOR_VERSION", 0);

    private final String m_name;
    private final int m_position;

    private BuildComposite(String name, int position)
    {
        m_name = name;
        m_position = position;
    }

    /** Index of this part among the dot-separated parts. */
    int getPosition()
    {
        return m_position;
    }

    public String toString()
    {
        return m_name;
    }
}
