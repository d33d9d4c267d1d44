package com.norbevia.asv.resultset;

import java.util.Collection;
import java.util.Iterator;

/**
 * Restricts a result set to the given keys; everything not overridden here goes to the wrapped
 * result set.
 */
public class ResultSetPartition extends ResultSetDelegate
{
  // variable to hold the actual DataItems and their descriptor
  private String m_descriptor;
  private Collection m_keys;
  
  /**
   * Constructor
   */
  public ResultSetPartition(ResultSet rs, String descriptor, Collection keys)
  {
    super(rs);
    m_descriptor = descriptor;
    // The collection is kept as passed, so later changes to it show through numDataItems and
    // getData. The descriptor may be null.
    m_keys = keys;
  }
  
  /**
   * Return the descriptor of the partitioned collection
   */
  public String descriptor()
  {
    return m_descriptor;
  }
  
  /**
   * Return the keys of the partition
   */
  public Collection keys()
  {
    return m_keys;
  }
  
  /**
   * Override the inherited numDataItems()
   */
  public int numDataItems()
  {
    return m_keys.size();
  }
  
  /**
   * Override the inherited getData()
   */
  public Iterator getData()
  {
    return m_keys.iterator();
  }
}
