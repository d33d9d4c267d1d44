// Stand-in for the platform's HTTP client that posts a SOAP request to the internal dispatcher.
package com.norbevia.jsmcommon.http;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.property.CRNProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Posts a SOAP envelope to the internal dispatcher (setting {@code internalDispatcher}) with the
 * SOAPAction given at construction, and returns the reply body. A SOAP fault comes back with HTTP
 * status 500; its body is returned like a normal reply so that the caller can read the fault.
 */
public class HTTPRequest {

	/** Setting that names the URL of the internal dispatcher. */
	private static final String DISPATCHER_PROPERTY = "internalDispatcher";

	/** The request could not be sent or the dispatcher refused it: {0} URL, {1} reason. */
	private static final I18NCode MSG_HTTP_REQUEST_FAILED = new I18NCode("MSG_HTTP_REQUEST_FAILED", "Server");

	private final String soapAction;
	private String requestBody = "";

	public HTTPRequest(String soapAction) {
		this.soapAction = soapAction;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	/**
	 * Sends the request body and returns the text of the reply.
	 */
	public String retrieveContent() throws LocalizableException {
		String url = CRNProperties.getInstance().getProperty(DISPATCHER_PROPERTY);
		if (url == null || url.length() == 0) {
			throw new LocalizableException(I18NCode.MSG_CONFIG_PROPERTY_EXCP, new Object[] {DISPATCHER_PROPERTY});
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			byte[] body = (requestBody != null ? requestBody : "").getBytes(StandardCharsets.UTF_8);
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			int status = connection.getResponseCode();
			InputStream in = (status >= 400) ? connection.getErrorStream() : connection.getInputStream();
			if (status >= 400 && (status != HttpURLConnection.HTTP_INTERNAL_ERROR || in == null)) {
				throw new LocalizableException(MSG_HTTP_REQUEST_FAILED,
						new Object[] {url, status + " " + connection.getResponseMessage()});
			}
			return readAll(in, charsetOf(connection.getContentType()));
		} catch (IOException e) {
			throw new LocalizableException(MSG_HTTP_REQUEST_FAILED, new Object[] {url, e.toString()}, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String readAll(InputStream in, Charset charset) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return new String(buffer.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	/** The charset named in a Content-Type header, UTF-8 when none is named or it is unknown. */
	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			String[] parts = contentType.split(";");
			for (int i = 1; i < parts.length; i++) {
				String part = parts[i].trim();
				if (part.toLowerCase().startsWith("charset=")) {
					String name = part.substring("charset=".length()).replace("\"", "").trim();
					try {
						return Charset.forName(name);
					} catch (IllegalArgumentException e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}
}
