package com.norbevia.asv.resultset;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * decorator that filters results based on the input rows 
 */
public class ResultSetProcessed extends ResultSet
{
	// private variables
	 //-----------------------------
  private ResultSet  m_rs;
  /**
   * May be null; then every current row counts as new and nothing is discontinued.
   */
  private ResultSet  m_p_rs;
  private String     m_indexKey=null;

  /**
   * Each row key falls in exactly one of these: new, ongoing or changed (current rows) or
   * discontinued (previous rows).
   */
  private Set m_discontinued;
  private Set m_ongoing;
  private Set m_changed;
  private Set m_new;
  private Set m_cached_keys;

  /**
   * Maps the key string of a changed current row to the key of its matching previous row.
   */
  private Hashtable m_old_changed;

  /**
   * Constructor with previous resultset for comparison and current
   *  resultset.
   */
  public ResultSetProcessed(ResultSet previousResultSet, ResultSet currentResultSet, String indexKey)
  {
    m_indexKey = indexKey;
    m_p_rs = previousResultSet;
    m_rs = currentResultSet;
    // All sets are computed once here and are not refreshed afterwards.
    process();
  }

	/**
	 * numQueryItems()
	 */
  public int numQueryItems()
  {
    // One extra item for the generated status column.
    return (m_rs.numQueryItems() + 1);
  }

	/**
	 * numDataItems()
	 */
  public int numDataItems()
  {
    // Counts discontinued rows as well as current ones.
    return m_cached_keys.size();
  }

	/**
	 * getData()
	 */
  public Iterator getData()
  {
    return  m_cached_keys.iterator();
  }

	/**
	 * getMetadata()
	 */
  public Iterator getMetadata()
  {
    ArrayList metadata = new ArrayList();

    // Load up data from the bound result set
    for(Iterator it = m_rs.getMetadata(); it.hasNext();)
    {
      Object obj = it.next();
      metadata.add(obj);
    }

		// status field is internally generated
    metadata.add(new MetadataItem(ResultSet.STATUS_TOPIC.name(),"xs:string","20"));

    return metadata.iterator();
  }

	/**
	 * getTopicValue()
	 */
  public String getTopicValue(ResultSetKey key, ResultSetTopic topic, ResultSetTypeEnum type)
  {
    return getDataValue(key,topic).getTopicValue(type);
  }

	/**
	 * add the metadata value
	 */
  public MetadataItem getMetadataValue(ResultSetTopic topic)
  {
    MetadataItem ret_value = null;

    // force the STATUS topic to be as expected - otherwise return data directly from ResultSet
    if(topic.equals(ResultSet.STATUS_TOPIC))
    {
      ret_value = new MetadataItem(ResultSet.STATUS_TOPIC.name(),"xs:string","20");
    }
    else
    {
      ret_value = m_rs.getMetadataValue(topic);
    }

    return ret_value;
  }

  /**
   * process
   */
  private void process()
  {
    // read in the Key Set for new and old values of the result set
    LinkedHashSet omega = new LinkedHashSet();
    // Insertion order is kept, so the output follows the row order of each result set.
    LinkedHashSet alpha = (LinkedHashSet)m_rs.asCollection(new LinkedHashSet());
    if(null != m_p_rs)
    {
      m_p_rs.asCollection(omega);
    }

    // we need a composite result set key based on all the text returned
    Iterator metadataIt = m_rs.getMetadata();
    // Concatenates every column expression; e.g. "[A]" and "[B]" give "[A][B]". Comparing rows on
    // this key compares all columns.
    StringBuffer fullKey = new StringBuffer("");
    while(metadataIt.hasNext())
    {
      MetadataItem metadataItem = (MetadataItem)metadataIt.next();
      fullKey.append(metadataItem.expression());
    }

    // generate index key if it was not supplied
    String indexKey = m_indexKey;
    // With no index key, rows are matched on all columns, so a row whose values differ shows as
    // one deleted and one new row, never as changed.
    if(null == indexKey || indexKey.length() <= 0)
    {
      indexKey = fullKey.toString();
    }

    // process the changes for each new and old index
    Map alphaTemp = generateMap(alpha,indexKey);
    // Rows whose index values repeat collapse to the first row with those values.
    Map omegaTemp = generateMap(omega,indexKey);

    // New means the index values appear only in the current rows; discontinued means they appear
    // only in the previous rows.
    m_new = diff(alphaTemp,omegaTemp);
    m_discontinued = diff(omegaTemp,alphaTemp);

    // process the rows that are both in the new and current results
    Map currentTemp = intersect(alphaTemp,omegaTemp);
    m_ongoing = new LinkedHashSet();
    m_changed = new LinkedHashSet();
    m_old_changed = new Hashtable();

    // if intersection contains rows
    if(currentTemp.keySet().size() > 0)
    {
      // create a map and loop through the results
      ResultSetLinePieces linePieces = new ResultSetLinePieces(fullKey.toString());
      for(Iterator it = currentTemp.keySet().iterator(); it.hasNext(); )
      {
        ResultSetIntersection intersection = (ResultSetIntersection)currentTemp.get(it.next());
        ResultSetKey alpha_key = intersection.alpha();
        ResultSetKey omega_key = intersection.omega();
        // Rows matched by index are then compared on every column; equal full keys mean unchanged.
        ResultSetKey full_alpha_key = generateKey(alpha_key,linePieces);
        ResultSetKey full_omega_key = generateKey(omega_key,linePieces);

        // generete a full key based on all the values in each row - if the full result keys are the same (representing the same row) then mark it as unchanged
        if((full_alpha_key).equals(full_omega_key))
        {
          m_ongoing.add(alpha_key);
        }
        else
        {
          m_changed.add(alpha_key);
          // Keyed by the current row's key string, so getDataValue can find the previous row for
          // topics that ask for the previous value.
          m_old_changed.put(alpha_key.getKey(),omega_key);
        }
      }
    }

    // add the union of the discontinued and current result set as the value to return when asked for the data
    m_cached_keys = new LinkedHashSet();
    // Discontinued rows come first, then current rows in their original order.
    m_cached_keys.addAll(m_discontinued);
    m_cached_keys.addAll(alphaTemp.keySet());
  }

  /**
   * generate map
   */
  private Map generateMap(Set a, String indexKey)
  {
    LinkedHashMap map = new LinkedHashMap();

    ResultSetLinePieces linePieces = new ResultSetLinePieces(indexKey);
    for(Iterator it = a.iterator(); it.hasNext(); )
    {
      ResultSetKey oldKey = (ResultSetKey)it.next();
      ResultSetKey newKey = generateKey(oldKey,linePieces);
      // verify key does not already exist - if it exists the first key imported is used
      if(!map.containsKey(newKey))
      {
        // Keys map to themselves; the first row wins, and later duplicates are left out of every
        // set.
        map.put(newKey,newKey);
      }
    }

    return map;
  }

  /**
   * difference in two sets
   */
  private Set diff(Map alpha, Map omega)
  {
    LinkedHashSet ret_value = new LinkedHashSet();

    for(Iterator it = alpha.keySet().iterator(); it.hasNext() ; )
    {
      Object obj = it.next();
      if(!omega.containsKey(obj))
      {
        ret_value.add(obj);
      }
    }

    return ret_value;
  }

  /**
   * intersection of two sets
   */
  private Map intersect(Map alpha, Map omega)
  {
    LinkedHashMap ret_value = new LinkedHashMap();

    for(Iterator it = alpha.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry entry = (Map.Entry)it.next();
      ResultSetKey key = (ResultSetKey)entry.getKey();

      // only if a value exists between alpha and omega is the intersects valid
      if(omega.containsKey(key))
      {
        // Pairs the current-side key with the previous-side key that has the same index values.
        ret_value.put(key,new ResultSetIntersection((ResultSetKey)entry.getValue(),(ResultSetKey)omega.get(key)));
      }
    }

    return ret_value;
  }

  /**
   * process the resultset keys
   */
  private ResultSetKey generateKey(ResultSetKey key, ResultSetLinePieces linePieces)
  {
    /// Map the key according to the owners of the topic pieces
    Set topicPieces = linePieces.getTopics();

    // metadata fields
    StringBuffer buffer = new StringBuffer("");
    for(Iterator it = topicPieces.iterator(); it.hasNext(); )
    {
      ResultSetTopic topic = (ResultSetTopic)it.next();
      ResultSetDataValue dataValue = key.getResultSet().getDataValue(key,topic);

      // When the previous result set reports version "0.9", HTML values are compared instead of
      // the default ones. Both sides take the same branch, so their keys stay comparable.
      if(null != m_p_rs && "0.9".equals(m_p_rs.getVersion()))
      {
        buffer.append(dataValue.getTopicValue(ResultSetTypeEnum.HTML));
      }
      else
      {
        buffer.append(dataValue.getTopicValue());
      }

      // Every value is followed by ';'; values "a" and "b" give "a;b;".
      buffer.append(";");
    }

		// construct a new result set key - that is general to the table not the specific query that generated -- new key is dervied from actual data compared
  	ResultSetKey new_key = new ResultSetKey(key.getResultSet(), key.getRowNumber(), buffer.toString());

    return new_key;
  }

	/**
	 * get the data value
	 */
  public ResultSetDataValue getDataValue(ResultSetKey key, ResultSetTopic topic)
  {
    String ret_value = null;
    ResultSetDataValue rsdv = null;
    boolean previous = false;

    // if we are looking for a simple previous value
    if(topic.previous() && m_changed.contains(key))
    {
      // For a changed row that asks for its previous value, read from the previous row instead.
      key = (ResultSetKey)m_old_changed.get((Object)key.getKey());
      previous = true;
    }

		// derive the status from the set the row belongs to
    if(topic.equals(ResultSet.STATUS_TOPIC))
    {
      // A key found in none of the sets gets a null status.
      if(m_discontinued.contains(key))
      {
        ret_value = ResultSetFilterEnum.DELETED.getValue();
      }
      else if(m_ongoing.contains(key))
      {
        ret_value = ResultSetFilterEnum.UNCHANGED.getValue();
      }
      else if(m_changed.contains(key))
      {
        ret_value = ResultSetFilterEnum.CHANGED.getValue();
      }
      else if(m_new.contains(key))
      {
        ret_value = ResultSetFilterEnum.NEW.getValue();
      }
      rsdv = new ResultSetDataValue(ret_value,ret_value);
    }
    else if(m_discontinued.contains(key) || previous)
    {
      // Discontinued rows and previous values exist only in the previous result set.
      rsdv = m_p_rs.getDataValue(key,topic);
    }
    else
    {
      rsdv = m_rs.getDataValue(key,topic);
    }

    return rsdv;
  }

  /**
   * nullRow( ResultSetKey key )
   */
  public boolean nullRow(ResultSetKey key)
  {
    boolean nullRow = true;

    // Exclude the aggregate columns as potential nullity
    Iterator metadataIt = this.getMetadata();
    while(metadataIt.hasNext() && nullRow)
    {
      MetadataItem metadataItem = (MetadataItem)metadataIt.next();
      if(!metadataItem.name().equals(ResultSet.STATUS_TOPIC.name()))
      {
        ResultSetTopic topic = metadataItem.makeTopic();
        ResultSetDataValue dataValue = getDataValue(key,topic);
        nullRow = nullRow && dataValue.isNull();
      }
    }

    return nullRow;
  }
}
