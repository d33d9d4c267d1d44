// Stand-in for the platform's message codes of the delivery service library.
package com.norbevia.dls.i18n;

import com.norbevia.jsmcommon.i18n.I18NCode;

/**
 * Message codes of the delivery service library.
 */
public class DlsI18NCode {

	private DlsI18NCode() {
	}

	/** An output to attach is not available: {0} the attachment's name. */
	public static final I18NCode MSG_DS_OUTPUT_NOT_AVALABLE = new I18NCode("MSG_DS_OUTPUT_NOT_AVALABLE", "Server");
}
