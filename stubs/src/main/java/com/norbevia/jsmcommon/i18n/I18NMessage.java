// Stand-in for the platform's localizable message I18NMessage (jsmcommon i18n).
package com.norbevia.jsmcommon.i18n;

import java.io.Serializable;
import java.util.Locale;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;

/**
 * A message kept as code, parameters and severity, turned into text only when a locale is known
 * (validation results, history details, preview text).
 */
public class I18NMessage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final I18NCode m_code;
    private final Object[] m_params;
    private final SeverityEnum m_severity;

    public I18NMessage(I18NCode code, Object[] params, SeverityEnum severity)
    {
        m_code = code;
        m_params = params;
        m_severity = severity;
    }

    /** The message of an exception: its code, parameters and severity. */
    public I18NMessage(LocalizableException e)
    {
        this(e.getI18NCode(), e.getParams(), e.getSeverity());
    }

    public I18NCode getCode()
    {
        return m_code;
    }

    public Object[] getParams()
    {
        return m_params;
    }

    public SeverityEnum getSeverity()
    {
        return m_severity;
    }

    /** The text of the message in the given locale (null: the default locale). */
    public String getMessage(Locale locale)
    {
        return I18NUtil.getMessage(m_code, m_params, locale);
    }
}
