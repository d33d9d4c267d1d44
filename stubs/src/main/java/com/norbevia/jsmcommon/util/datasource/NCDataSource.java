// Stand-in for the platform's jsmcommon in-memory data source (NCDataSource).
package com.norbevia.jsmcommon.util.datasource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import javax.activation.DataSource;

/**
 * Read-only data held in memory, with a content type, a content encoding and a name. The data
 * may be kept gzipped: {@link #getInputStream()} then gives it back in the encoding the source
 * declares ("gzip": the compressed bytes as they are; "identity": unzipped).
 */
public class NCDataSource implements DataSource {

    /** Content encoding of data served compressed. */
    static final String GZIP = "gzip";

    /** Content encoding of data served as it is. */
    static final String IDENTITY = "identity";

    private final byte[] m_data;
    private final boolean m_storedGzipped;
    private final String m_contentType;
    private final String m_contentEncoding;
    private final String m_name;

    /**
     * @param data            the bytes held
     * @param storedGzipped   whether the bytes held are gzipped
     * @param contentType     the MIME type of the content
     * @param contentEncoding "gzip" or "identity": how {@link #getInputStream()} serves it
     * @param name            the file name of the content, may be null
     */
    NCDataSource(byte[] data, boolean storedGzipped, String contentType, String contentEncoding, String name) {
        m_data = data != null ? data : new byte[0];
        m_storedGzipped = storedGzipped;
        m_contentType = contentType;
        m_contentEncoding = contentEncoding != null ? contentEncoding : IDENTITY;
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public String getContentType() {
        return m_contentType;
    }

    /**
     * @return a new stream over the content, each call from the start
     */
    public InputStream getInputStream() throws IOException {
        InputStream in = new ByteArrayInputStream(m_data);
        if (m_storedGzipped && !GZIP.equalsIgnoreCase(m_contentEncoding)) {
            in = new GZIPInputStream(in);
        }
        return in;
    }

    /**
     * @throws IOException always: the source is read-only
     */
    public OutputStream getOutputStream() throws IOException {
        throw new IOException("data source " + m_name + " is read-only");
    }
}
