// Stand-in for the platform's log level type SDSLevel (jsmcommon logging).
package com.norbevia.jsmcommon.logging;

import java.util.logging.Level;

/**
 * The five log levels, each mapped to a java.util.logging level: DEBUG = FINE, INFO = INFO,
 * WARN = WARNING, ERROR = SEVERE, FATAL = a level above SEVERE named "FATAL".
 */
public final class SDSLevel
{
    public static final SDSLevel DEBUG = new SDSLevel("DEBUG", Level.FINE);
    public static final SDSLevel INFO  = new SDSLevel("INFO", Level.INFO);
    public static final SDSLevel WARN  = new SDSLevel("WARN", Level.WARNING);
    public static final SDSLevel ERROR = new SDSLevel("ERROR", Level.SEVERE);
    public static final SDSLevel FATAL = new SDSLevel("FATAL", new FatalLevel());

    private static final SDSLevel[] ALL = { DEBUG, INFO, WARN, ERROR, FATAL };

    private final String m_name;
    private final Level m_julLevel;

    private SDSLevel(String name, Level julLevel)
    {
        m_name = name;
        m_julLevel = julLevel;
    }

    /** The java.util.logging level this level logs at. */
    Level getJulLevel()
    {
        return m_julLevel;
    }

    /** The SDS name of a java.util.logging level (FINE is DEBUG, ...), else the level's own name. */
    static String nameOf(Level level)
    {
        for (int i = 0; i < ALL.length; i++)
        {
            if (ALL[i].m_julLevel.equals(level))
                return ALL[i].m_name;
        }
        return level.getName();
    }

    public String toString()
    {
        return m_name;
    }

    /** java.util.logging has nothing above SEVERE; FATAL sits just above it. */
    private static final class FatalLevel extends Level
    {
        private static final long serialVersionUID = 1L;

        FatalLevel()
        {
            super("FATAL", Level.SEVERE.intValue() + 100);
        }
    }
}
