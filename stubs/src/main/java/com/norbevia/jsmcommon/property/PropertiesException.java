// Stand-in for the platform's configuration property failure PropertiesException (jsmcommon property).
package com.norbevia.jsmcommon.property;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/** A configuration property could not be read. */
public class PropertiesException extends LocalizableException
{
    private static final long serialVersionUID = 1L;

    public PropertiesException(I18NCode code, Object[] params)
    {
        super(code, params);
    }

    public PropertiesException(I18NCode code, Object[] params, Throwable cause)
    {
        super(code, params, cause);
    }
}
