// Stand-in for the platform's message code type I18NCode (jsmcommon i18n).
package com.norbevia.jsmcommon.i18n;

import java.io.Serializable;

/**
 * Names one message: its key in the message bundles and the SOAP fault code ("Server" or
 * "Client") reported when the message ends up in a fault. The text itself is looked up by key
 * through {@link I18NUtil}.
 */
public class I18NCode implements Serializable
{
    private static final long serialVersionUID = 1L;

    // Codes of the platform library itself; their texts are in the library bundle.
    public static final I18NCode AGENT_CONSTRUCTION_ERROR     = new I18NCode("AGENT_CONSTRUCTION_ERROR", "Server");
    public static final I18NCode AGENT_INVALID_ERROR          = new I18NCode("AGENT_INVALID_ERROR", "Client");
    public static final I18NCode KEY_UNKNOWN                  = new I18NCode("KEY_UNKNOWN", "Server");
    public static final I18NCode MSG_CONFIG_PROPERTY_EXCP     = new I18NCode("MSG_CONFIG_PROPERTY_EXCP", "Server");
    public static final I18NCode MSG_CREATE_ERROR             = new I18NCode("MSG_CREATE_ERROR", "Server");
    public static final I18NCode MSG_ERROR_ADD_HISTORY_DETAIL = new I18NCode("MSG_ERROR_ADD_HISTORY_DETAIL", "Server");
    public static final I18NCode MSG_PREVIEW_EMAIL_BCC        = new I18NCode("MSG_PREVIEW_EMAIL_BCC", "Server");
    public static final I18NCode MSG_PREVIEW_EMAIL_CC         = new I18NCode("MSG_PREVIEW_EMAIL_CC", "Server");
    public static final I18NCode MSG_PREVIEW_EMAIL_SUBJECT    = new I18NCode("MSG_PREVIEW_EMAIL_SUBJECT", "Server");
    public static final I18NCode MSG_PREVIEW_EMAIL_TO         = new I18NCode("MSG_PREVIEW_EMAIL_TO", "Server");
    public static final I18NCode MSG_TASK_OPTIONS_NULL        = new I18NCode("MSG_TASK_OPTIONS_NULL", "Server");
    public static final I18NCode SEC_NO_PRIVELEDGES           = new I18NCode("SEC_NO_PRIVELEDGES", "Client");

    private final String m_key;
    private final String m_faultCode;

    /**
     * @param key       the key of the message text in the bundles
     * @param faultCode "Server" or "Client"
     */
    public I18NCode(String key, String faultCode)
    {
        if (key == null)
            throw new IllegalArgumentException("I18NCode key must not be null");
        m_key = key;
        m_faultCode = faultCode;
    }

    public String getKey()
    {
        return m_key;
    }

    public String getFaultCode()
    {
        return m_faultCode;
    }

    public boolean equals(Object other)
    {
        return (other instanceof I18NCode) && m_key.equals(((I18NCode) other).m_key);
    }

    public int hashCode()
    {
        return m_key.hashCode();
    }

    public String toString()
    {
        return m_key;
    }
}
