package com.norbevia.asv.resultset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * ResultSetXML is a table based ResultSet that is filled in row by row
 * through its add methods.
 */
public class ResultSetXML extends ResultSetTable {

	/**
	 * Create a ResultSetXML with an empty list.
	 * @param request_locale Tracks the locale of the request
	 */
	public ResultSetXML(Locale request_locale) {
		// The locale is used for null messages and is set on every value returned by getDataValue.
		setLocale(request_locale);
	}

	/**
	 * Add a new metadata item to the result set.  This user must use the add 
	 * functions once per row in an 'address' style format moving across columns
	 * then down rows.
	 * @param name name of the value to be added
	 * @param type type of value added
	 * @param length length of the value
	 */
	public void addMetadataItem(String name, String type, String length) {
		// Items added this way have a null mun.
		addMetadataItem(name, type, length, null);
	}
	
	/**
	 * Add a new metadata item to the result set.  This user must use the add 
	 * functions once per row in an 'address' style format moving across columns
	 * then down rows.
	 * @param name name of the value to be added
	 * @param type type of value added
	 * @param length length of the value
	 * @param mun refITem
 	 */
	public void addMetadataItem(String name, String type, String length, String mun) {
		MetadataItem mdi = new MetadataItem(name, type, length, mun);
		m_metadata.add(mdi);
		// Maps the name to its column index; the first item gets 0. A repeated name points at the
		// newest item, but both stay in m_metadata.
		m_metadata_keys.put(name, new Integer(m_metadata.size() - 1));
	}

	/**
	 * Add a row to an existing ResultSet.  Values in the row will be added
	 * in a 'address' style manner moving from the first
	 * column of the row across through the last column and down to the next row
	 */
	public void addRow() {
		// addValue always appends to the last row, so addRow must come first. Calling addValue
		// with no rows fails with an index of -1.
		m_rows.add(new ArrayList());
	}

	/**
	 * Add a value to the row.  This method should be used in conjection with
	 * the addMetadataItem method.  upon Return from the Method the output row must 
	 * contain exactly the same number of values as there are metadata items.
	 * @param value String value to be added to the current row
	 */
	public void addValue(String value) {
		((ArrayList) m_rows.get(m_rows.size() - 1)).add(new ResultSetDataValue(value, value));
	}
	
	/**
	 * Add a value to the row.  This method should be used in conjection with
	 * the addMetadataItem method.  upon Return from the Method the output row must 
	 * contain exactly the same number of values as there are metadata items.
	 * @param resultSetDataValue value to be added to the current row
	 */
	public void addValue(ResultSetDataValue resultSetDataValue) {
		((ArrayList) m_rows.get(m_rows.size() - 1)).add(resultSetDataValue);
	}

	/**
	 * Get the metadata of the ResultSet as an Iterator of MetadataItems
	 * @return an Iterator of MetaDataItems in the recordset
	 */
	public Iterator getMetadata() {
		// Items come back in the order they were added.
		return m_metadata.iterator();
	}
	
	/**
	 * Get the topic value for the key/topic combination as a string
	 * @param key     ResultSetKey  get the TopiValue for the key
	 * @param topic   ResultSetTopic topic to get the value for
	 * @return        value for the key/topic combination
	 */
	public String getTopicValue(ResultSetKey key, ResultSetTopic topic) {
		// The key topic is answered from the key itself without touching the rows.
		if (topic.equals(KEY_TOPIC)) {
			return key.getKey();
		}

		ResultSetDataValue rsdv = getDataValue(key.getRowNumber(), topic);

		// Null cells are reported with a message in this result set's locale instead of a raw
		// value.
		if (rsdv.isNull())
			return rsdv.getNullMessage(this.getLocale());
		return rsdv.getRawValue();
	}

	/**
	 * Get the topic value for the key/topic combination as a string. The 
	 * type param is used to determine if getPresentationValue or getRawValue
	 * should be used to get the value.
	 * @param key     ResultSetKey  get the TopiValue for the key
	 * @param topic   ResultSetTopic topic to get the value for
	 * @param type    ResultSetTypeEnum; HTML returns the presentation value
	 * @return        value for the key/topic combination
	 */
	public String getTopicValue(ResultSetKey key, ResultSetTopic topic, ResultSetTypeEnum type) {
		if (topic.equals(KEY_TOPIC)) {
			return key.getKey();
		}

		ResultSetDataValue rsdv = getDataValue(key.getRowNumber(), topic);

		if (rsdv.isNull()) {
			return rsdv.getNullMessage(this.getLocale());
		}

		// Only HTML selects the presentation value; XML and other types get the raw value.
		if (type.equals(ResultSetTypeEnum.HTML)) {
			return rsdv.getPresentationValue();
		} else {
			return rsdv.getRawValue();
		}

	}
	
	/**
	 * Get a ResultSetDataValue from the record set
	 * @param key     ResultSetKey specifying the key that is bing queried
	 * @param topic   ResultSetTopic that is being queried
	 * @return data value of the appropriate type
	 */
	public ResultSetDataValue getDataValue(ResultSetKey key, ResultSetTopic topic) {
		if (topic.equals(KEY_TOPIC)) {
			// The key topic gets a new value with the key as both raw and presentation value, and
			// no locale is set on it.
			return new ResultSetDataValue(key.getKey(), key.getKey());
		}
		ResultSetDataValue value = getDataValue(key.getRowNumber(), topic);
		// Cell values get the result set's locale on every call.
		value.setLocale(this.getLocale());
		return value;
	}
	
}
