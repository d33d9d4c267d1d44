/*
 * One run of output that is either literal text in a StringBuffer or a result set paired with a
 * line builder that renders one line per row. Text is built on demand when a caller needs it, and
 * appending to a result-set piece first flattens it to text. The keyIterator and keyValue pair
 * gives both kinds the same row-by-row interface for the streaming reader. A completed flag
 * freezes the piece.
 */
package com.norbevia.asv.xhtml;

import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetKey;
import com.norbevia.asv.resultset.ResultSetLineBuilder;
import com.norbevia.asv.resultset.ResultSetLinePieces;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

final class XHTMLGetTextResultPiece
{
	private ResultSet           m_rs;
	private ResultSetLineBuilder       m_lineBuilder;
	private StringBuffer        m_text;
    /**
     * Set only by keyIterator for text pieces, so keyValue on a text piece works only after
     * keyIterator has been called.
     */
    private Hashtable           m_hashtable;
	private boolean             m_complete = false;

	                               // piece has a ResultSet content
	public XHTMLGetTextResultPiece(ResultSet rs,ResultSetLineBuilder lineBuilder)
	{
		m_rs          = rs;
		m_lineBuilder = lineBuilder;
	}

	                               // piece has a StringBuffer content
	public XHTMLGetTextResultPiece(StringBuffer text)
	{
		// Keeps the caller's buffer itself, so appends here are seen by anyone else holding it.
		m_text = text;
	}

	                               // piece has a String content
	public XHTMLGetTextResultPiece(String text)
	{
		m_text = new StringBuffer(text);
	}

    public Iterator keyIterator()
    {
        Iterator keyIterator = null;

        if(m_rs != null)
        {
            keyIterator = m_rs.getData();
        }
        else
        {
            // A text piece poses as a single row under the key "key", so the reader can treat both
            // kinds alike.
            m_hashtable = new Hashtable();
            m_hashtable.put("key",m_text.toString());
            keyIterator = m_hashtable.keySet().iterator();
        }

        return keyIterator;
    }

    public String keyValue(Object key)
    {
        String keyValue = null;

        if(m_rs != null)
        {
            keyValue = m_lineBuilder.buildLine((ResultSetKey)key);
        }
        else
        {
            ResultSetLinePieces linePieces = new ResultSetLinePieces((String)m_hashtable.get(key));
            keyValue = linePieces.toString();
        }

        return keyValue;
    }

	public boolean isConstant()
	{
		boolean constant = false;

		// A completed piece counts as constant whatever its content.
		if(m_complete)
		{
		  constant = true;
		}
		else if(m_rs != null)
		{
		  constant = m_lineBuilder.isConstant();
		}
		else
		{
		  ResultSetLinePieces pieces = new ResultSetLinePieces( m_text.toString() );
		  constant = pieces.isConstant();
		}

		return constant;
	}

	public Set getTopics()
	{
		Set topics = null;

	  if(m_complete)
	  {
	    topics = new TreeSet();
	  }
		else if(m_rs != null)
		{
			topics = m_lineBuilder.getLinePieces().getTopics();
		}
		else
		{
			ResultSetLinePieces pieces = new ResultSetLinePieces( m_text.toString() );
			topics = pieces.getTopics();
		}

		return topics;
	}

	public int length()
	{
		int length = 0;

		if(m_rs != null)
		{
			// Adds sizeLine for each row, e.g. two rows of 5 and 7 characters give 12.
			for(Iterator it = m_rs.getData(); it.hasNext();)
			{
				ResultSetKey key = (ResultSetKey)it.next();
				length += m_lineBuilder.sizeLine(key);
			}
		}
		else
		{
		  length = m_text.length();
		}

		return length;
	}

	public void append(String rhs)
	{
		if(m_complete)
		{
		  throw new IllegalStateException("cannot append to a complete piece");
		}

		if(m_rs != null)
		{
			// Flattens every row into one buffer and drops the result set, then retries the
			// append, which now takes the text branch.
			m_text = getTextBuffer();
			m_rs   = null;
		    m_lineBuilder = null;

		    append(rhs);
		}
		else
		{
			m_text.append(rhs);
		}
	}

	public void append(XHTMLGetTextResultPiece rhs)
	{
		append( rhs.getText() );
	}

	public boolean isComplete()
	{
		return m_complete;
	}

	public void markCompleted()
	{
		m_complete = true;
	}

	public String getText()
	{
		return getTextBuffer().toString();
	}

	public String toString()
	{
		return getText();
	}

	private StringBuffer getTextBuffer()
	{
		StringBuffer getTextBuffer = null;

		if(m_rs != null)
		{
			// Sized by length(), so the rows are walked twice: once to size the buffer and once to
			// build it.
			getTextBuffer = new StringBuffer( length() );

			for(Iterator it = m_rs.getData(); it.hasNext();)
			{
				ResultSetKey key = (ResultSetKey)it.next();

				getTextBuffer.append( m_lineBuilder.buildLine(key) );
			}
		}
		else
		{
			// This is the live buffer, not a copy; getText takes a snapshot through toString.
			getTextBuffer = m_text;
		}

		return getTextBuffer;
	}
}
