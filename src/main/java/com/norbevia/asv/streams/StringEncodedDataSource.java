/*
 * Exposes a String as a read-only Activation DataSource. Each getInputStream call returns a fresh
 * stream that encodes the content in the stored encoding, and writing is refused.
 */
package com.norbevia.asv.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.activation.DataSource;

public class StringEncodedDataSource implements DataSource, Serializable
{
	private String m_contentType = "text/plain";
	private String m_content;
	private String m_encoding;
	
	public StringEncodedDataSource(String content, String encoding, String contentType)
	{
		// A null content type keeps the text/plain default.
		this.m_contentType = contentType != null ? contentType : this.m_contentType;
		m_content = content;
		this.m_encoding = encoding;
	}
	
	public String getContentType()
	{
		return m_contentType;
	}

	public InputStream getInputStream() throws IOException
	{
		// Null content is served as an empty stream rather than failing.
		return new StringByteArrayInputStream(m_content == null ? "" : m_content, m_encoding);
	}

	public String getName()
	{
		// toString is not overridden, so the name is Object's default class-and-hash text.
		return toString();
	}

	public OutputStream getOutputStream() throws IOException
	{
		throw new UnsupportedOperationException();
	}
}
