/*
 * Tree node that renders its children's text and then repeats it once per row of a result-set
 * partition. Children are rendered first and concatenated into one result. The partition is then
 * optionally narrowed to distinct topics and applied to that combined result, and the pieces are
 * sealed so later merging leaves them intact.
 */
package com.norbevia.asv.xhtml;

import com.norbevia.asv.formatters.Formatter;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetDistinctTopicFiltered;
import com.norbevia.asv.resultset.ResultSetTypeEnum;

import java.io.PrintStream;
import java.util.Iterator;

public class XHTMLReplicationNode extends XHTMLNode
{
  private ResultSet         m_replicatePartition =  null;
  private ResultSetTypeEnum m_replicateType      =  null;
  private boolean             m_replicate           =  true;
  private boolean             m_complete            =  true;
  /**
   * Defaults: replicate and complete are on, unique is off.
   */
  private boolean             m_unique              = false;

  public XHTMLReplicationNode(ResultSet partition,ResultSetTypeEnum type)
  {
    // Synthetic qName with no attributes.
    super("#replicate",null);

    m_replicatePartition = partition;
    m_replicateType = type;
  }

  public XHTMLGetTextResult getText(Formatter encoder,Formatter decoder)
  {
    XHTMLGetTextResult ret_value = new XHTMLGetTextResult();

    if(hasChildren())
    {
      for(Iterator it = childIterator(); it.hasNext();)
      {
        XHTMLNode node = (XHTMLNode)it.next();
        ret_value.append( node.getText(encoder,decoder) );
      }
    }

    if(m_replicate)
    {
      ResultSet resultSet = m_replicatePartition;

      // Topic filtering applies only when the text still holds template content; a constant result
      // uses the full partition.
      if(m_unique && !ret_value.isConstant() )
      {
        resultSet = new ResultSetDistinctTopicFiltered(m_replicatePartition,ret_value.getTopicString());
      }

      ret_value.applyResultSet(resultSet,m_replicateType,encoder,decoder);

      // Sealing makes the expanded pieces constant and topic-free and keeps them separate in any
      // enclosing result.
      if(m_complete)
      {
        ret_value.complete();
      }
    }

    return ret_value;
  }

  public void setReplicate(boolean replicate)
  {
    m_replicate = replicate;
  }

  public void setComplete(boolean complete)
  {
	  m_complete = complete;
  }
  public void setUnique(boolean unique)
  {
    m_unique = unique;
  }

  XHTMLNode shallowCopy()
  {
    // The partition, type and the replicate, complete and unique flags carry over.
    XHTMLReplicationNode copy = new XHTMLReplicationNode(m_replicatePartition,m_replicateType);
    copy.m_replicate = m_replicate;
    copy.m_complete = m_complete;
    copy.m_unique = m_unique;
    copy.copyBase(this);
    return copy;
  }

  protected void private_display(int indent,PrintStream ps)
  {
    // Shows only the replicate flag, and children are indented two further spaces.
    indent(indent,ps);   ps.println("<REPLICATION replicate=\"" + m_replicate + "\">");

    if(hasChildren())
    {
       for(Iterator it = childIterator(); it.hasNext();)
       {
        XHTMLNode node = (XHTMLNode)it.next();

        node.private_display(indent + 2,ps);
       }
    }

    indent(indent,ps);   ps.println("</REPLICATION>");
  }
}
