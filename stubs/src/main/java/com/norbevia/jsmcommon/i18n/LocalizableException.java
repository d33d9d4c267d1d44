// Stand-in for the platform's exception with a localizable message, LocalizableException (jsmcommon i18n).
package com.norbevia.jsmcommon.i18n;

import java.util.Locale;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;

/**
 * An exception that carries a message code, its parameters and a severity instead of a fixed
 * text. {@link #getMessage()} gives the text in the default locale.
 */
public class LocalizableException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final I18NCode m_code;
    private Object[] m_params;
    private final SeverityEnum m_severity;

    public LocalizableException(I18NCode code)
    {
        this(code, null, null, null);
    }

    public LocalizableException(I18NCode code, Object[] params)
    {
        this(code, params, null, null);
    }

    public LocalizableException(I18NCode code, Throwable cause)
    {
        this(code, null, cause, null);
    }

    public LocalizableException(I18NCode code, Object[] params, Throwable cause)
    {
        this(code, params, cause, null);
    }

    /**
     * @param severity the severity; null means {@link SeverityEnum#error}
     */
    public LocalizableException(I18NCode code, Object[] params, Throwable cause, SeverityEnum severity)
    {
        super(cause);
        m_code = code;
        m_params = params;
        m_severity = (severity == null) ? SeverityEnum.error : severity;
    }

    public I18NCode getI18NCode()
    {
        return m_code;
    }

    public Object[] getParams()
    {
        return m_params;
    }

    public void setParams(Object[] params)
    {
        m_params = params;
    }

    public SeverityEnum getSeverity()
    {
        return m_severity;
    }

    /** The message text of the code, formatted with the parameters, in the default locale. */
    public String getMessage()
    {
        return I18NUtil.getMessage(m_code, m_params, Locale.getDefault());
    }
}
