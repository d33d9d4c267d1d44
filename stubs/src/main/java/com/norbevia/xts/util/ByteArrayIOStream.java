// Stand-in for the platform's in-memory stream that is written, then read back (xts util).
package com.norbevia.xts.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * An output stream that keeps the bytes written to it in memory; {@link #convert()} reads them
 * back as an input stream, {@link #writeTo(java.io.OutputStream)} copies them to another stream.
 */
public class ByteArrayIOStream extends ByteArrayOutputStream {

	public ByteArrayIOStream() {
	}

	/**
	 * An input stream over the bytes written so far (later writes are not seen by it).
	 */
	public synchronized InputStream convert() {
		return new ByteArrayInputStream(buf, 0, count);
	}
}
