// Stand-in for the platform's report specification signing session (access manager).
package com.norbevia.accman.jcam.crypto;

/**
 * Protects (signs) a report specification. This stand-in returns the specification as given.
 */
public class ReportSpecProtectionSession {

	private byte[] spec;

	ReportSpecProtectionSession() {
	}

	public void setSpec(byte[] spec) {
		this.spec = spec;
	}

	public byte[] protectData() throws CAMCryptoException {
		if (spec == null) {
			throw new CAMCryptoException("No specification to protect");
		}
		return spec.clone();
	}
}
