/*
 * A distinct subtype of AgentServiceException that callers can catch on its own; each of its four
 * constructors passes its arguments unchanged to the matching superclass constructor.
 */
package com.norbevia.asv;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class AgentConditionException extends com.norbevia.asv.AgentServiceException
{

    public AgentConditionException(com.norbevia.jsmcommon.i18n.I18NCode code) {
        super(code);
    }

    public AgentConditionException(com.norbevia.jsmcommon.i18n.I18NCode code, Object[] substitutionArgs) {
        super(code, substitutionArgs);
    }

    /**
     * The only constructor here that takes a SeverityEnum, passed up with the code and
     * substitution arguments.
     */
    public AgentConditionException(com.norbevia.jsmcommon.i18n.I18NCode code, Object[] substitutionArgs, SeverityEnum severity) {
        super(code, substitutionArgs, severity);
    }

    public AgentConditionException(com.norbevia.jsmcommon.i18n.I18NCode code, LocalizableException ex) {
        super(code, ex);
    }
}
