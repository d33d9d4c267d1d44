// Stand-in for the platform's security crypto factory (access manager): sessions and HTTP clients.
package com.norbevia.accman.jcam.crypto;

import org.apache.commons.httpclient.HttpClient;

/**
 * Creates the crypto sessions of the security layer. This stand-in signs nothing: sessions hand
 * back the data they are given. The factory must be initialized (with its initialize document)
 * before it creates anything.
 */
public class CAMFactory {

	private byte[] initializeDocument;
	private boolean trustedSession;

	public CAMFactory() {
	}

	/**
	 * Initializes the factory for the service the document names
	 * ({@code <initializeDocument><serviceID>...</serviceID></initializeDocument>}).
	 */
	public void initialize(byte[] document) throws CAMCryptoException {
		if (document == null) {
			throw new CAMCryptoException("No initialize document given");
		}
		initializeDocument = document.clone();
	}

	/**
	 * An HTTP client whose host configuration is the given host and port, over https or http.
	 */
	public HttpClient createHttpClient(String host, int port, boolean https) throws CAMCryptoException {
		checkInitialized();
		HttpClient client = new HttpClient();
		client.getHostConfiguration().setHost(host, port, https ? "https" : "http");
		return client;
	}

	/**
	 * Opens the trusted session under which this service's own requests run.
	 */
	public void createGenericTrustedSession() throws CAMCryptoException {
		checkInitialized();
		trustedSession = true;
	}

	public SecureStateSession createSecureStateSession(byte[] passport, byte[] secureState) throws CAMCryptoException {
		checkInitialized();
		return new SecureStateSession(passport, secureState);
	}

	public ReportSpecProtectionSession createReportSpecProtectionSession() throws CAMCryptoException {
		checkInitialized();
		return new ReportSpecProtectionSession();
	}

	private void checkInitialized() throws CAMCryptoException {
		if (initializeDocument == null) {
			throw new CAMCryptoException("CAMFactory is not initialized");
		}
	}

	public String toString() {
		return "CAMFactory[initialized=" + (initializeDocument != null) + ", trustedSession=" + trustedSession + "]";
	}
}
