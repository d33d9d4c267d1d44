package com.norbevia.asv.resultset;

import java.util.Hashtable;

public class ResultSetPaged extends ResultSetDelegate
{
  private Hashtable m_pages = new Hashtable();

  /**
   * Constructor
   */
  public ResultSetPaged()
  {
    super(null);
  }

  /**
   * Add page to collection of potential result sets
   */
  public void addPage(ResultSetTypeEnum key, ResultSet page)
  {
    // Only the first page added becomes the current one; later pages are stored but leave the
    // current page alone. Adding under an existing key replaces the stored page.
    m_pages.put(key, page);
    if(null == getResultSet())
    {
      setResultSet(page);
    }
  }

  /**
   * Change page to be returned
   */
  public void setPage(ResultSetTypeEnum key)
  {
    // An unknown key leaves the current page unchanged.
    if(m_pages.containsKey(key))
    {
      setResultSet((ResultSet)m_pages.get(key));
    }
  }

  /**
   * return specific result set
   */
  public ResultSet getPage(ResultSetTypeEnum key)
  {
    return m_pages.containsKey(key) ? (ResultSet)m_pages.get(key) : null;
  }

  /**
   * Merge the HTML value of the row into its XML value
   */
  public ResultSetDataValue getDataValue(ResultSetKey key, ResultSetTopic topic)
  {
    ResultSetDataValue valueXML = null;
    ResultSetDataValue valueHTML = null;

    // Both an XML and an HTML page must have been added under these keys, as these exact types;
    // getPage returns null for a missing key.
    ResultSetXML rsXml = (ResultSetXML)getPage(ResultSetTypeEnum.XML);
    ResultSetHTML rsHtml = (ResultSetHTML)getPage(ResultSetTypeEnum.HTML);

    valueXML = rsXml.getDataValue(key.getRowNumber(),topic);
    valueHTML = rsHtml.getDataValue(key.getRowNumber(),topic);
    // The HTML value is folded into the XML value, and the XML value is returned.
    valueXML.update(valueHTML);

    return valueXML;
  }
}
