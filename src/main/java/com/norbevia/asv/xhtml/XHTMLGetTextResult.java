/*
 * Accumulates rendered output as an ordered list of pieces, each either plain text or a result set
 * with a line template, and expands templates against result-set rows. Adjacent pieces that are
 * not complete merge into one text piece, while complete pieces stay separate so they are never
 * rewritten. applyResultSet replaces the list with its expansion and complete seals every piece.
 * The text is finally read through getText, toString or a streaming Reader built over the list.
 */
package com.norbevia.asv.xhtml;

import com.norbevia.asv.formatters.Formatter;
import com.norbevia.asv.formatters.FormatterPair;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetKey;
import com.norbevia.asv.resultset.ResultSetLineBuilder;
import com.norbevia.asv.resultset.ResultSetLinePieces;
import com.norbevia.asv.resultset.ResultSetTopic;
import com.norbevia.asv.resultset.ResultSetTypeEnum;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public final class XHTMLGetTextResult
{
  /**
   * Never null but may be empty, in which case the result is constant and complete and renders as
   * empty text.
   */
  private ArrayList m_pieces = new ArrayList(); // of XHTMLGetTextResultPiece

  public XHTMLGetTextResult()
  {
  }

  public XHTMLGetTextResult(String text)
  {
    m_pieces.add( new XHTMLGetTextResultPiece(text) );
  }

  public void append(XHTMLGetTextResult rhs)
  {
    // Each piece is appended one at a time so that it passes through the merge rule of the private
    // piece append.
    for(Iterator it = rhs.m_pieces.iterator(); it.hasNext();)
    {
      XHTMLGetTextResultPiece rhs_piece = (XHTMLGetTextResultPiece)it.next();
      append(rhs_piece);
    }
  }

  public boolean isConstant()
  {
    boolean constant = true;

    for(Iterator it = m_pieces.iterator(); it.hasNext();)
    {
      // Logical AND over all pieces, so an empty list counts as constant.
      constant = constant && ((XHTMLGetTextResultPiece)it.next()).isConstant();
    }

    return constant;
  }

  public boolean isComplete()
  {
    boolean complete = true;

    for(Iterator it = m_pieces.iterator(); it.hasNext();)
    {
      complete = complete && ((XHTMLGetTextResultPiece)it.next()).isComplete();
    }

    return complete;
  }

  public String getTopicString()
  {
    StringBuffer buffer = new StringBuffer("");

    // Topics come from the sorted set, so the string is their toString values joined in that
    // order; XHTMLReplicationNode passes it to the distinct-topic filter.
    for(Iterator topicIt = getTopics().iterator(); topicIt.hasNext();)
    {
      ResultSetTopic topic = (ResultSetTopic)topicIt.next();
      buffer.append(topic.toString());
    }

    return buffer.toString();
  }

  public Set getTopics()
  {
    // The TreeSet keeps topics in natural order and collapses duplicates across pieces; complete
    // pieces contribute none.
    TreeSet topicSet = new TreeSet();

    for(Iterator pieceIt = m_pieces.iterator(); pieceIt.hasNext();)
    {
      XHTMLGetTextResultPiece piece = (XHTMLGetTextResultPiece)pieceIt.next();

      Set topics = piece.getTopics();

      for(Iterator topicIt = topics.iterator(); topicIt.hasNext();)
      {
        ResultSetTopic topic = (ResultSetTopic)topicIt.next();

        if( !topicSet.contains(topic) )
        {
          topicSet.add(topic);
        }
      }
    }

    return topicSet;
  }

  public void applyResultSet(ResultSet resultSet,ResultSetTypeEnum type,
                             Formatter encoder,Formatter decoder)
  {
    // A lone piece is wrapped lazily, while several pieces are expanded eagerly here.
    if(m_pieces.size() == 1)
    {
      specialApplyResultSet(resultSet,type,encoder,decoder);
    }
    else
    {
      generalApplyResultSet(resultSet,type,encoder,decoder);
    }
  }

  private void generalApplyResultSet(ResultSet resultSet,ResultSetTypeEnum type,
                                     Formatter encoder,Formatter decoder)
  {
    // Holds one entry per piece in list order: a line builder for an open piece, or the complete
    // piece itself.
    ArrayList lineBuilders = new ArrayList();

    for(Iterator pieceIterator = m_pieces.iterator(); pieceIterator.hasNext();)
    {
      XHTMLGetTextResultPiece piece = (XHTMLGetTextResultPiece)pieceIterator.next();

      if( !piece.isComplete() )
      {
        ResultSetLineBuilder lineBuilder = new ResultSetLineBuilder(resultSet,type,piece.getText(),
                                                                    new FormatterPair(encoder,decoder));
        lineBuilders.add(lineBuilder);
      }
      else
      {
        lineBuilders.add(piece);
      }
    }

    XHTMLGetTextResult result = new XHTMLGetTextResult();

    // Rows form the outer loop. For pieces A (open), B (complete) and C (open) with keys k1 and
    // k2, the output is A(k1) B C(k1) A(k2) B C(k2). Open text runs merge, e.g. C(k1)A(k2) becomes
    // one piece, and the same B object is added once per key.
    for(Iterator keySetIterator = resultSet.getData(); keySetIterator.hasNext();)
    {
      ResultSetKey key = (ResultSetKey)keySetIterator.next();

      for(Iterator lineBuilderIt = lineBuilders.iterator(); lineBuilderIt.hasNext();)
      {
        Object obj = lineBuilderIt.next();

        if(obj instanceof XHTMLGetTextResultPiece)
        {
          result.append( (XHTMLGetTextResultPiece)obj );
        }
        else if(obj instanceof ResultSetLineBuilder)
        {
          ResultSetLineBuilder lineBuilder = (ResultSetLineBuilder)obj;
          result.append(lineBuilder.buildLine(key));
        }
      }
    }

    // The old list is dropped, so an empty result set leaves no pieces.
    m_pieces = result.m_pieces;
  }

  private void specialApplyResultSet(ResultSet resultSet,ResultSetTypeEnum type,
                                     Formatter encoder,Formatter decoder)
  {
    // The piece's current text becomes the template, and no rows are read until the text is
    // needed.
    XHTMLGetTextResultPiece piece = (XHTMLGetTextResultPiece)m_pieces.get(0);

    ResultSetLineBuilder lineBuilder = new ResultSetLineBuilder(resultSet,type,piece.getText(),
                                                                new FormatterPair(encoder,decoder));

    // replace the contents of m_pieces with a reference to the result set
    m_pieces = new ArrayList();
    m_pieces.add( new XHTMLGetTextResultPiece(resultSet,lineBuilder) );
  }

  public void complete()
  {
	  // Sealed pieces report constant, give no topics and reject append, and later merges keep
	  // them apart.
	  for(Iterator it = m_pieces.iterator(); it.hasNext();)
	  {
      XHTMLGetTextResultPiece piece = (XHTMLGetTextResultPiece)it.next();
      piece.markCompleted();
	  }
  }

  public Reader getReader()
  {
    // The reader walks this list object and expands result-set pieces row by row as it reads.
    return new XHTMLGetTextResultReader(m_pieces);
  }

  public String getText()
  {
    // size() sums the piece lengths, which walks each result-set piece's rows once just to size
    // the buffer.
    StringBuffer ret_value = new StringBuffer( size() );

    for(Iterator it = m_pieces.iterator(); it.hasNext();)
    {
      XHTMLGetTextResultPiece piece = (XHTMLGetTextResultPiece)it.next();

      String text = piece.getText();

      // Unlike toString, this passes each piece's text through ResultSetLinePieces before
      // appending it.
      ResultSetLinePieces pieces = new ResultSetLinePieces(text);

      ret_value.append( pieces.toString() );
    }

    return ret_value.toString();
  }

  private void append(String piece)
  {
    // Text joins the last piece while that piece is open; after a complete piece, a new piece
    // starts.
    if( m_pieces.isEmpty() )
    {
      m_pieces.add( new XHTMLGetTextResultPiece(piece) );
    }
    else
    {
      XHTMLGetTextResultPiece end_piece = (XHTMLGetTextResultPiece)m_pieces.get(m_pieces.size() - 1);

      if( end_piece.isComplete() )
      {
        m_pieces.add( new XHTMLGetTextResultPiece(piece) );
      }
      else
      {
        end_piece.append(piece);
      }
    }
  }

  private void append(XHTMLGetTextResultPiece piece)
  {
    if( m_pieces.isEmpty() )
    {
      addPiece(piece);
    }
    else
    {
      XHTMLGetTextResultPiece end_piece = (XHTMLGetTextResultPiece)m_pieces.get(m_pieces.size() - 1);

      // If either side is complete the two stay separate, so sealed text never absorbs anything or
      // gets absorbed.
      if( end_piece.isComplete() || piece.isComplete() )
      {
        addPiece(piece);
      }
      else
      {
        end_piece.append(piece);
      }
    }
  }

  private void addPiece(XHTMLGetTextResultPiece piece)
  {
    // Complete pieces are shared by reference. An open piece is copied into a fresh text piece, so
    // later merges into the tail leave the caller's piece unchanged.
    if( piece.isComplete() )
    {
      m_pieces.add(piece);
    }
    else
    {
      XHTMLGetTextResultPiece copy = new XHTMLGetTextResultPiece("");
      copy.append(piece);
      m_pieces.add(copy);
    }
  }

  public String toString()
  {
    StringBuffer ret_value = new StringBuffer( size() );

    for(Iterator it = m_pieces.iterator(); it.hasNext();)
    {
      XHTMLGetTextResultPiece piece = (XHTMLGetTextResultPiece)it.next();
      // Raw piece text, without the ResultSetLinePieces pass that getText applies.
      ret_value.append(piece.toString());
    }

    return ret_value.toString();
  }

  private int size()
  {
    int size = 0;

    for(Iterator it = m_pieces.iterator(); it.hasNext();)
    {
      XHTMLGetTextResultPiece piece = (XHTMLGetTextResultPiece)it.next();
      size += piece.length();
    }

    return size;
  }
}
