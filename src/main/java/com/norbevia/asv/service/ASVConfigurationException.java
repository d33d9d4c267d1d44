/*
 * Localized configuration error for the agent service; each constructor passes an i18n code, with
 * optional message variables and an optional nested localizable exception, straight to
 * LocalizableException.
 */
package com.norbevia.asv.service;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class ASVConfigurationException extends LocalizableException 
{
	public ASVConfigurationException(I18NCode code) {
		super(code);
	}

	public ASVConfigurationException(I18NCode code, LocalizableException nestedException) {
		super(code, nestedException);
	}

	public ASVConfigurationException(I18NCode code, Object[] messageVars) {
		super(code, messageVars);
	}

	public ASVConfigurationException(I18NCode code, Object[] messageVars, LocalizableException nestedException) {
		super(code, messageVars, nestedException);
	}

}
