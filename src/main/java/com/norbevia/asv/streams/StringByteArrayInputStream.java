/*
 * Serves a String as a byte stream in a chosen encoding, encoding it lazily one block of up to
 * 10240 chars at a time instead of all at once. Both read methods call fillBuffer whenever the
 * current block is used up, and fillBuffer moves to the next block and encodes that slice.
 * blockStart shifts block edges so a surrogate pair is never split across two encodings. A buffer
 * position of -1 marks both "nothing read yet" and "source exhausted".
 */
package com.norbevia.asv.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StringByteArrayInputStream extends InputStream
{
    private static final int M_BLOCK_SIZE = 1024 * 10; // The number of
                                                       // chars we encode at
                                                       // one time.
    private int m_block_pos = -1; // Which block we are encoding
    private byte[] m_byte_buffer; // Most recent block encoded
    /**
     * Checked before m_byte_buffer is touched, because the buffer stays null until the first fill.
     */
    private int m_buffer_pos = -1; // Position in the most recent block
    private String m_source; // The source String
    private String m_encoding; // Encoding used to turn chars into bytes

    public StringByteArrayInputStream(String source, String encoding)
    {
        this.m_source = source;
        this.m_encoding = encoding;
    }

    @Override
    public int read() throws IOException
    {
        if (m_buffer_pos == -1 || m_buffer_pos == m_byte_buffer.length)
        {
            fillBuffer();
        }

        if (m_buffer_pos == -1)
        {
            return -1;
        }

        // Masking maps a byte to 0..255, so -1 only ever means end of stream; e.g. byte 0xFE
        // returns 254, not -2.
        return m_byte_buffer[m_buffer_pos++] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (b == null)
        {
            throw new NullPointerException();
        }
        else if (off < 0 || off > b.length || len < 0 || (off + len) > b.length
                || (off + len) < 0)
        {
            throw new IndexOutOfBoundsException();
        }
        else if (len == 0)
        {
            return 0;
        }

        if (m_buffer_pos == -1 || m_buffer_pos == m_byte_buffer.length)
        {
            fillBuffer();
        }

        if (m_buffer_pos == -1)
        {
            return -1;
        }

        // Copies at most what is left in the current block, so a read can return fewer than len
        // bytes even when more data follows.
        int copy_count = Math.min(len, m_byte_buffer.length - m_buffer_pos);
        System.arraycopy(m_byte_buffer, m_buffer_pos, b, off, copy_count);
        m_buffer_pos += copy_count;

        return copy_count;
    }

    private void fillBuffer()
    {
        m_block_pos++;

        // An empty source ends at once, since blockStart(0) is 0 and 0 >= 0; later reads keep
        // landing here and returning -1.
        if (blockStart(m_block_pos) >= m_source.length())
        {
            m_buffer_pos = -1;
            return;
        }

        int start_pos = blockStart(m_block_pos);
        // The end is the next block's start, which may lie one char past the nominal edge; e.g. a
        // low surrogate at 10240 after a high one makes block 0 cover 10241 chars and block 1
        // start at 10241.
        int num_chars = Math.min(blockStart(m_block_pos + 1), m_source.length()) - start_pos;
        String subString = m_source.substring(start_pos, start_pos + num_chars);
        
        try {
            m_byte_buffer = subString.getBytes(m_encoding);
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding only shows up on the first read, as an unchecked exception.
            throw new IllegalStateException("Illegal encoding " + e.getMessage());
        }
        
        m_buffer_pos = 0;
    }

    // Start of a block, moved past a low surrogate so a surrogate pair stays in one block.
    private int blockStart(int block)
    {
        int pos = block * M_BLOCK_SIZE;
        if (pos > 0 && pos < m_source.length() && Character.isLowSurrogate(m_source.charAt(pos))
                && Character.isHighSurrogate(m_source.charAt(pos - 1)))
        {
            pos++;
        }
        return pos;
    }
}
