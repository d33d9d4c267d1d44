// Stand-in for the platform's API exception (jsmcommon api) that a service turns into a SOAP fault.
package com.norbevia.jsmcommon.api;

import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * The error a service operation reports to its caller. It keeps the code, parameters and severity
 * of the exception it wraps, which stays available as the cause.
 */
public class APIException extends LocalizableException {

	private static final long serialVersionUID = 1L;

	public APIException(LocalizableException cause) {
		super(cause.getI18NCode(), cause.getParams(), cause, cause.getSeverity());
	}
}
