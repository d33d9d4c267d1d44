/*
 * Yields the whole wrapped result set as one partition, with a null descriptor and every row key,
 * unless the set is empty.
 */
package com.norbevia.asv.resultset;

import java.util.LinkedList;

public class ResultSetSinglePartition extends ResultSetPartitionIterator
{
  private ResultSet m_rs;
  private boolean m_stop = false;
  private ResultSetPartition m_partition = null;
  
  /**
   * Constructor
   */
  public ResultSetSinglePartition(ResultSet rs)
  {
    m_rs = rs;
  }
  
  /**
   * Return another partition ?
   */
  public boolean hasNext()
  {
    // Turns false once next has built the partition; partition stays null until next is first
    // called.
    return ((!m_stop) && (!m_rs.isEmpty()));
  }
  
  /**
   * Move to the next partition
   */
  public void next()
  {
    if(!m_stop)
    {
      m_partition = new ResultSetPartition(m_rs,null,m_rs.asCollection(new LinkedList()));
      m_stop = !m_stop;
    }
    else
    {
      m_partition = null;
    }
  }
  
  /**
   * Return the current partition
   */
  public ResultSetPartition partition()
  {
    return m_partition;
  }
}
