// Stand-in for the platform's secure-state session (access manager).
package com.norbevia.accman.jcam.crypto;

/**
 * Reads the secure state a request carries with its passport. This stand-in accepts every
 * secure state presented: a request that carries a passport and a secure state verifies, and is
 * treated as an external request.
 */
public class SecureStateSession {

	private final boolean tokenPresent;

	SecureStateSession(byte[] passport, byte[] secureState) {
		tokenPresent = passport != null && passport.length > 0 && secureState != null && secureState.length > 0;
	}

	public boolean verifySecureStateToken() {
		return tokenPresent;
	}

	public boolean getRequestExternal() {
		return tokenPresent;
	}
}
