// Stand-in for the platform's logger SDSLogger (jsmcommon logging), over java.util.logging to stderr.
package com.norbevia.jsmcommon.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.version.IVersionInfo;

/**
 * Logs the messages of one {@link SDSCategory} through the java.util.logging logger
 * "sds.&lt;category&gt;". All of them go to stderr, one line each:
 * "&lt;time&gt; &lt;LEVEL&gt; [&lt;category&gt;] &lt;message&gt;", followed by the stack trace when an
 * exception is logged. Which levels are written is plain java.util.logging configuration: the
 * default is INFO and above; e.g. "sds.level = FINE" in a logging.properties file turns DEBUG on.
 */
public class SDSLogger
{
    private static final String ROOT = "sds";
    private static final Map<SDSCategory, SDSLogger> LOGGERS = new HashMap<SDSCategory, SDSLogger>();

    static
    {
        Logger root = Logger.getLogger(ROOT);
        Handler handler = new ConsoleHandler();
        handler.setLevel(Level.ALL);
        handler.setFormatter(new LineFormatter());
        root.addHandler(handler);
        root.setUseParentHandlers(false);
    }

    private final SDSCategory m_category;
    private final Logger m_logger;

    private SDSLogger(SDSCategory category)
    {
        m_category = category;
        m_logger = Logger.getLogger(ROOT + "." + category.getName());
    }

    /** The logger of a category (one per category object). */
    public static SDSLogger getLogger(SDSCategory category)
    {
        synchronized (LOGGERS)
        {
            SDSLogger logger = LOGGERS.get(category);
            if (logger == null)
            {
                logger = new SDSLogger(category);
                LOGGERS.put(category, logger);
            }
            return logger;
        }
    }

    public boolean isLoggingAt(SDSLevel level)
    {
        return m_logger.isLoggable(level.getJulLevel());
    }

    public void debug(String message)
    {
        logText(SDSLevel.DEBUG, message, null);
    }

    /** Logs the exception's message and stack trace at DEBUG. */
    public void debug(Exception e)
    {
        if (isLoggingAt(SDSLevel.DEBUG))
            logText(SDSLevel.DEBUG, String.valueOf(e), e);
    }

    /** Logs the throwable's (localized) message and its stack trace. */
    public void log(SDSLevel level, Throwable t)
    {
        if (isLoggingAt(level))
            logText(level, String.valueOf(t), t);
    }

    public void log(SDSLevel level, I18NCode code)
    {
        log(level, code, null, null);
    }

    public void log(SDSLevel level, I18NCode code, Object[] params)
    {
        log(level, code, params, null);
    }

    public void log(SDSLevel level, I18NCode code, AuditProperties audit)
    {
        log(level, code, null, audit);
    }

    /**
     * Logs the text of a message code (default locale), prefixed by its key; audit properties,
     * when given, follow the text.
     */
    public void log(SDSLevel level, I18NCode code, Object[] params, AuditProperties audit)
    {
        if (!isLoggingAt(level))
            return;
        String key = (code == null) ? "" : code.getKey() + " ";
        String text = key + I18NUtil.getMessage(code, params, Locale.getDefault());
        if (audit != null)
            text = text + " " + audit;
        logText(level, text, null);
    }

    /**
     * Starts timing an operation; {@link PerfLog#stop()} logs the time taken at the given level.
     */
    public PerfLog start(Class source, SDSLevel level, String operation)
    {
        return new PerfLog(this, source, level, operation);
    }

    /** Logs at INFO that a service started, with its status and the component version. */
    public void startService(String serviceName, String status)
    {
        logText(SDSLevel.INFO, "Service " + serviceName + " started: " + status + versionText(), null);
    }

    /** Logs at INFO that a service stopped, with its status and the component version. */
    public void stopService(String serviceName, String status)
    {
        logText(SDSLevel.INFO, "Service " + serviceName + " stopped: " + status + versionText(), null);
    }

    /** Writes one record at the level's java.util.logging level. */
    void logText(SDSLevel level, String text, Throwable thrown)
    {
        if (!isLoggingAt(level))
            return;
        LogRecord record = new LogRecord(level.getJulLevel(), text);
        record.setLoggerName(m_logger.getName());
        record.setThrown(thrown);
        m_logger.log(record);
    }

    private String versionText()
    {
        IVersionInfo info = m_category.getVersionInfo();
        if (info == null)
            return "";
        String version = info.getManifestValue(Attributes.Name.IMPLEMENTATION_VERSION);
        String buildDate = info.getBuildDate();
        if (version == null && buildDate == null)
            return "";
        StringBuilder text = new StringBuilder(" (");
        text.append("version ").append(version == null ? "unknown" : version);
        if (buildDate != null)
            text.append(", built ").append(buildDate);
        return text.append(')').toString();
    }

    /** "&lt;time&gt; &lt;LEVEL&gt; [&lt;category&gt;] &lt;message&gt;" and the stack trace, if any. */
    private static final class LineFormatter extends Formatter
    {
        public String format(LogRecord record)
        {
            StringBuilder line = new StringBuilder();
            synchronized (this)
            {
                line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
            }
            String category = record.getLoggerName();
            if (category != null && category.startsWith(ROOT + "."))
                category = category.substring(ROOT.length() + 1);
            line.append(' ').append(SDSLevel.nameOf(record.getLevel()));
            line.append(" [").append(category).append("] ");
            line.append(record.getMessage());
            line.append(System.lineSeparator());
            if (record.getThrown() != null)
            {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                line.append(trace);
            }
            return line.toString();
        }
    }
}
