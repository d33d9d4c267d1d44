// Stand-in for the platform's exception for a failed call to a platform service (a SOAP fault).
package com.norbevia.jsmcommon.soap.client;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * A call to a platform service failed: the service answered with a fault, or there was no
 * service to call. It carries the fault's messages as they came.
 */
public class SDKClientException extends LocalizableException {

    private static final long serialVersionUID = 1L;

    /** Message key of a failed service call; its text is the fault's messages ({0}). */
    private static final I18NCode SDK_CLIENT_ERROR = new I18NCode("SDK_CLIENT_ERROR", "Server");

    private final String[] messages;

    public SDKClientException(String message) {
        this(new String[] { message }, null);
    }

    public SDKClientException(String message, Throwable cause) {
        this(new String[] { message }, cause);
    }

    public SDKClientException(String[] messages) {
        this(messages, null);
    }

    private SDKClientException(String[] messages, Throwable cause) {
        super(SDK_CLIENT_ERROR, new Object[] { join(messages) }, cause);
        this.messages = messages == null ? new String[0] : messages.clone();
    }

    /** The messages of the fault, one per entry. */
    public String[] getMessages() {
        return messages.clone();
    }

    /** The fault's messages joined; they are already the service's own text. */
    @Override
    public String getMessage() {
        return join(messages);
    }

    private static String join(String[] messages) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; messages != null && i < messages.length; i++) {
            if (text.length() > 0) {
                text.append("; ");
            }
            text.append(messages[i]);
        }
        return text.toString();
    }
}
