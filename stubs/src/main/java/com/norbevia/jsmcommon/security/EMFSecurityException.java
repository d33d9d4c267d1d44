// Stand-in for the platform's security exception (jsmcommon security).
package com.norbevia.jsmcommon.security;

/**
 * A request was refused or could not be signed or authenticated.
 */
public class EMFSecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public EMFSecurityException(String message) {
		super(message);
	}

	public EMFSecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
