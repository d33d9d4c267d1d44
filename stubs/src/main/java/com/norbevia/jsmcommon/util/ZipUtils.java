// Stand-in for the platform's jsmcommon compression helpers (ZipUtils).
package com.norbevia.jsmcommon.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression (java.util.zip).
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * @return the UTF-8 bytes of the text, gzipped
     */
    public static byte[] gzip(String text) throws IOException {
        return gzip(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the data, gzipped
     */
    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(64, data.length / 2));
        GZIPOutputStream zip = new GZIPOutputStream(bytes);
        try {
            zip.write(data);
        } finally {
            zip.close();
        }
        return bytes.toByteArray();
    }

    /**
     * Reads a gzipped, Java-serialized object (as clients attach parameter values) and closes
     * the stream.
     *
     * @return the object read
     */
    public static Object gunzip(InputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream objects = new ObjectInputStream(new GZIPInputStream(in));
        try {
            return objects.readObject();
        } finally {
            objects.close();
        }
    }
}
