/*
 * Streams the pieces' text as a Reader without joining it into one string. It walks the pieces
 * and, within each piece, the rows from keyIterator, opening a StringReader for each row value.
 * Pieces with no rows are skipped, and a single read returns characters from at most one row.
 */
package com.norbevia.asv.xhtml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

final class XHTMLGetTextResultReader extends Reader
{
   private ArrayList                  m_pieces;
   private Iterator                   m_piece_it;
   private XHTMLGetTextResultPiece           m_piece;
   private Iterator                   m_piece_value_it;
   private StringReader               m_reader;

	XHTMLGetTextResultReader(ArrayList pieces)
	{
		m_pieces   = pieces;
		m_piece_it = m_pieces.iterator();
		                               // prime the pump
		getStringReader();
	}

	public int read(char[] cbuf,int off,int len) throws IOException
	{
		// Stays -1 when no reader was ever opened, i.e. when the piece list is empty.
		int read_result = -1;

		while(m_reader != null)
		{
			read_result = m_reader.read(cbuf,off,len);

			if(read_result != -1)
			{
				break;
			}

			// Anything read is returned before advancing; an exhausted row moves on to the next
			// value or the next piece.
			if( anotherReader() )
			{
				getStringReader();
			}
			else
			{
				break;
			}
		}

    return read_result;
	}

	public void close() throws IOException
	{
		if(m_reader != null)
		{
			// Only the current row's reader is open at any time.
			m_reader.close();
		}
	}

	private StringReader getStringReader()
	{
		StringReader returnValue = null;

		// Takes the next value of the current piece first; otherwise it takes the next piece and
		// recurses, which skips pieces that have no rows.
		if(m_piece_value_it != null && m_piece_value_it.hasNext())
		{
			m_reader = new StringReader( m_piece.keyValue( m_piece_value_it.next() ) );
			returnValue = m_reader;
		}
		else if(m_piece_it != null && m_piece_it.hasNext())
		{
			m_piece = (XHTMLGetTextResultPiece)m_piece_it.next();
			m_piece_value_it = m_piece.keyIterator();

			returnValue = getStringReader();
		}

		return returnValue;
	}

    private boolean anotherReader()
	{
		return m_piece_it.hasNext() || m_piece_value_it.hasNext();
	}
}
