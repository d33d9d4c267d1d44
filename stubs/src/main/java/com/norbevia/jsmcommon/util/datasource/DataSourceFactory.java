// Stand-in for the platform's jsmcommon data source factory (DataSourceFactory).
package com.norbevia.jsmcommon.util.datasource;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.activation.DataSource;

import com.norbevia.jsmcommon.util.ZipUtils;

/**
 * Data sources (javax.activation) over bytes held in memory, for MIME parts and attachments.
 */
public final class DataSourceFactory {

    private DataSourceFactory() {
    }

    /**
     * @return a source serving the data as it is
     */
    public static DataSource getDataSource(byte[] data, String contentType) {
        return new NCDataSource(data, false, contentType, NCDataSource.IDENTITY, null);
    }

    /**
     * @param gzippedData     data that is already gzipped
     * @param contentEncoding the encoding the source declares, normally "gzip": the compressed
     *                        bytes are served as they are
     * @return a source over the compressed data
     */
    public static DataSource getGZippedDataSource(byte[] gzippedData, String contentType, String contentEncoding) {
        return new NCDataSource(gzippedData, true, contentType, contentEncoding, null);
    }

    /**
     * Keeps the data gzipped in memory while the source lives.
     *
     * @param data            the plain data
     * @param contentEncoding "identity" serves the data unzipped; "gzip" serves it compressed
     * @param name            the file name of the content
     * @return a named source over the data
     */
    public static NCDataSource getZippedDataSource(byte[] data, String contentType, String contentEncoding, String name) {
        byte[] zipped;
        try {
            zipped = ZipUtils.gzip(data != null ? data : new byte[0]);
        } catch (IOException e) {
            // in-memory streams do not fail
            throw new UncheckedIOException(e);
        }
        return new NCDataSource(zipped, true, contentType, contentEncoding, name);
    }
}
