// Stand-in for the platform's delivery options builder exception (delivery service library).
package com.norbevia.dls;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;

import java.util.Locale;

/**
 * Delivery options could not be built. Carries a message code, its parameters and a severity
 * (error unless given); the message is the code's text in the default locale.
 */
public class DeliveryOptionsBuilderException extends Exception {

	private static final long serialVersionUID = 1L;

	private final I18NCode code;
	private final Object[] params;
	private final SeverityEnum severity;

	public DeliveryOptionsBuilderException(I18NCode code) {
		this(code, null, null, SeverityEnum.error);
	}

	public DeliveryOptionsBuilderException(I18NCode code, Object[] params, Throwable cause, SeverityEnum severity) {
		super(cause);
		this.code = code;
		this.params = params;
		this.severity = severity;
	}

	public SeverityEnum getSeverity() {
		return severity;
	}

	/** The code's text in the default locale, with the parameters filled in. */
	public String getMessage() {
		return I18NUtil.getMessage(code, params, Locale.getDefault());
	}
}
