package com.norbevia.asv.resultset;

import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Rows are lists of values indexed by column position, and m_metadata_keys maps a topic name to
 * its column index.
 */
public abstract class ResultSetTable extends ResultSet
{
  // private variables
  //-----------------
  private Locale m_locale;

  // ArrayList of MetadataItem
  protected ArrayList  m_metadata;
  /**
   * Topic name to Integer column index; it must stay in step with m_metadata.
   */
  protected Hashtable  m_metadata_keys;

  // ArrayList(row position) of Arraylist(column position) containing DataValue
  protected ArrayList  m_rows;

  /**
   * Constructor
   */
  public ResultSetTable()
  {
    m_metadata = new ArrayList();
    m_metadata_keys = new Hashtable();
    m_rows = new ArrayList();
  }

  /**
   * Returns an iterator of ResultSetKey items for
   *  this result set.
   */
  public Iterator getData()
  {
    List list = new LinkedList();

    // Keys are rebuilt on every call, one per row, from all of its raw values.
    for(int i=0; i<numDataItems(); i++)
    {
      list.add(generateKey(i));
    }

    return list.iterator();
  }

  /**
   * Returns an iterator of MetadataItem items for
   *  this result set.
   */
  public Iterator getMetadata()
  {
    return m_metadata.iterator();
  }

  /**
   * Return the number of query items in the result set
   */
  public int numQueryItems()
  {
    return m_metadata.size();
  }

  /**
   * Return the number of data items in the result set
   */
  public int numDataItems()
  {
    return m_rows.size();
  }

  /**
   * Return the specific data value
   */
  protected ResultSetDataValue getDataValue(int row, ResultSetTopic topic)
  {
    ResultSetDataValue ret_value = null;

    // An empty topic name returns null without any lookup.
    if(topic.name().length() > 0)
    {
      if(m_metadata_keys.containsKey(topic.name()))
      {
        ret_value = getDataValue(row,((Integer)m_metadata_keys.get(topic.name())).intValue());
      }

      // Throw an unknown topic exception if necessary
      if(null == ret_value)
      {
        // Thrown for an unknown name and for a known name whose cell is out of range. setLocale
        // must have been called first, because the message is localised with m_locale.
        throw new IllegalTopicException(I18NUtil.getMessage(AsvI18NCode.MSG_AGS_UNKNOWN_TOPIC,new Object[]{topic.name()},LocaleUtil.createContentLocale(m_locale.toString())));
      }
    }

    return ret_value;
  }

  /**
   * Return the specific metadata value
   */
  public MetadataItem getMetadataValue(ResultSetTopic topic)
  {
    MetadataItem ret_value = null;

    if(topic.name().length() > 0)
    {
      if(m_metadata_keys.containsKey(topic.name()))
      {
        ret_value = (MetadataItem)m_metadata.get((Integer)m_metadata_keys.get(topic.name()));
      }
      else
      {
        // Metadata lookups of unknown topics throw IllegalStateException, not
        // IllegalTopicException.
        throw new IllegalStateException(I18NUtil.getMessage(AsvI18NCode.MSG_AGS_UNKNOWN_TOPIC,new Object[]{topic.name()},LocaleUtil.createContentLocale(m_locale.toString())));
      }
    }

    return ret_value;
  }


  /**
   * Return the specific data value
   */
  protected ResultSetDataValue getDataValue(int row, int column)
  {
    ResultSetDataValue value = null;

    // A row or column past the end gives null.
    if(row<numDataItems() && column<numQueryItems())
    {
      value = (ResultSetDataValue) ((ArrayList)m_rows.get(row)).get(column);
    }

    return value;
  }

  /**
   * Generate the row key for the row in question
   */
  protected ResultSetKey generateKey(int i)
  {
    String key = "";

    // Obtain the entire row contents for an explicit DataItems key
    for(int j=0; j<numQueryItems(); j++)
    {
      // Raw values "1" and "x" give "1;x;", so the key changes if any column changes.
      key += getDataValue(i,j).getRawValue() + ";";
    }

    return new ResultSetKey(this, i, key);
  }

  public Locale getLocale(){
    return m_locale;
}

protected void setLocale(Locale locale){
    m_locale = locale;
}

}
