// Stand-in for the platform's timing log entry PerfLog (jsmcommon logging).
package com.norbevia.jsmcommon.logging;

/**
 * Measures the time from {@link SDSLogger#start(Class, SDSLevel, String)} to {@link #stop()} and
 * logs it, at the level given to start, as "&lt;class&gt; &lt;operation&gt;: &lt;n&gt; ms".
 */
public class PerfLog
{
    private final SDSLogger m_logger;
    private final Class m_source;
    private final SDSLevel m_level;
    private final String m_operation;
    private final long m_startNanos;

    PerfLog(SDSLogger logger, Class source, SDSLevel level, String operation)
    {
        m_logger = logger;
        m_source = source;
        m_level = level;
        m_operation = operation;
        m_startNanos = System.nanoTime();
    }

    /** Logs the time elapsed since the start. Each call logs the time up to that call. */
    public void stop()
    {
        if (!m_logger.isLoggingAt(m_level))
            return;
        long elapsedMillis = (System.nanoTime() - m_startNanos) / 1000000L;
        String source = (m_source == null) ? "" : m_source.getName() + " ";
        m_logger.logText(m_level, source + m_operation + ": " + elapsedMillis + " ms", null);
    }
}
