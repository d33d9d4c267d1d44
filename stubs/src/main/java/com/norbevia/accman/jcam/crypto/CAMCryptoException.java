// Stand-in for the platform's security crypto exception (access manager).
package com.norbevia.accman.jcam.crypto;

/**
 * A crypto session could not be created or used.
 */
public class CAMCryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CAMCryptoException(String message) {
		super(message);
	}
}
