// Stand-in for the platform's service exception (jsmcommon api), raised by platform helpers.
package com.norbevia.jsmcommon.api;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * A failure of a platform service call, carrying a message code and its parameters.
 */
public class SDSServiceException extends LocalizableException {

	private static final long serialVersionUID = 1L;

	public SDSServiceException(I18NCode code) {
		super(code);
	}

	public SDSServiceException(I18NCode code, Object[] params) {
		super(code, params);
	}

	public SDSServiceException(I18NCode code, Throwable cause) {
		super(code, cause);
	}

	public SDSServiceException(I18NCode code, Object[] params, Throwable cause) {
		super(code, params, cause);
	}
}
