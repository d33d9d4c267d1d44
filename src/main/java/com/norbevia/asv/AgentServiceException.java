/*
 * An agent-service error that carries a localizable message code, optional message parameters, an
 * optional nested cause and a severity, all passed on to LocalizableException.
 */
package com.norbevia.asv;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class AgentServiceException extends LocalizableException
{
    public AgentServiceException(I18NCode code) 
    {
        super(code);
    }

    /**
     * Keeps the other exception's code, parameters and severity and nests that exception as the
     * cause.
     */
    public AgentServiceException(LocalizableException e)
    {
        super(e.getI18NCode(), e.getParams(), e, e.getSeverity());
    }

    public AgentServiceException(I18NCode code, Object[] params) 
    {
        super(code, params);
        // A single Throwable parameter is replaced by its localized message, or by toString() when
        // that message is null, so the formatted message shows readable text.
        if ((params.length == 1) && (params[0] instanceof Throwable)) {                 
            Throwable err = (Throwable)params[0];
            setParams(new Object[] {(err.getLocalizedMessage() == null) ? err.toString() : err.getLocalizedMessage()});
        }           
    }

    public AgentServiceException(I18NCode code, Throwable nested) {
        super(code, nested);
    }

    public AgentServiceException(I18NCode code, Object[] params, Throwable nested) {
        super(code, params, nested);
    }

    public AgentServiceException(I18NCode code, Object[] params, Throwable nested, SeverityEnum severity) {
        super(code, params, nested, severity);
    }
    
    public AgentServiceException(I18NCode code, Object[] params, SeverityEnum severity) {
        super(code, params, null, severity);
    }
}
