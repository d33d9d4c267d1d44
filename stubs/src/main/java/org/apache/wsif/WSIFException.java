// Stand-in for Apache WSIF's WSIFException (WSIF is not served by Maven Central).
package org.apache.wsif;

/**
 * A web service invocation failed, or a message part could not be read.
 */
public class WSIFException extends Exception {

	private static final long serialVersionUID = 1L;

	public WSIFException() {
	}

	public WSIFException(String message) {
		super(message);
	}

	public WSIFException(String message, Throwable cause) {
		super(message, cause);
	}
}
