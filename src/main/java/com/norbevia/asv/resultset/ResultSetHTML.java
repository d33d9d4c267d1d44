package com.norbevia.asv.resultset;

import com.norbevia.asv.resultset.html.DA;
import com.norbevia.asv.resultset.html.DR;
import com.norbevia.asv.resultset.html.DRI;
import com.norbevia.asv.resultset.html.HTMLBase;
import com.norbevia.asv.resultset.html.OHL;
import com.norbevia.asv.resultset.html.OIMG;
import com.norbevia.asv.resultset.html.OTI;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Represents an ASV result set in memory. Note that, like the base class, this
 * class does no partitioning. That is, calling numRows() or
 * m_values.bystringsize() will include ALL rows.
 */

public class ResultSetHTML extends ResultSetTable {

	private ArrayList m_da;
	private Hashtable m_dri_titles;
	private Hashtable m_dri_columns;

	/**
	 * Create an empty HTML result set.
	 * 
	 * @param request_locale
	 *            the locale of the request.
	 */
	public ResultSetHTML(Locale request_locale) {

		super();
		m_da = new ArrayList();
		m_dri_titles = new Hashtable();
		m_dri_columns = new Hashtable();
		this.setLocale(request_locale);
	}

	/**
	 * Add a DA
	 * 
	 * @param da
	 */
	public void addDA(DA da) {
		m_da.add(da);

	}

	/**
	 * Add some DRIs
	 * 
	 * @param dr
	 */
	public void addDR(DR dr) {

		// Only rows with layoutClass "listColumns" are used. The first DRI's layoutClass decides
		// whether the row holds titles or body cells, and any other row is ignored.
		if (dr.hasAttribute("layoutClass")) {
			String layoutClass = dr.getAttribute("layoutClass");
			if (layoutClass.equals("listColumns")) {
				// if column name is OTI then grab it and its attributes
				if (dr.numDRIs() > 0) {
					DRI dri = dr.getDRI(0);
					String driLayoutClass = dri.getAttribute("layoutClass");
					if (driLayoutClass.equals("listColumnTitle")) {
						addMetaData(dr);
					} else if (driLayoutClass.equals("listColumnBody")) {
						addData(dr);
					}
				}
			}
		}

	}

	/**
	 * Add meta data
	 * 
	 * @param dr
	 */
	private void addMetaData(DR dr) {
		int isz = dr.numDRIs();
		for (int i = 0; i < isz; i++) {
			DRI dri = dr.getDRI(i);
			HTMLBase base = dri.getBASE();
			if (base instanceof OTI) {
				String name = ((OTI) base).getValue();
				m_metadata.add(new MetadataItem(name, null, null));
				// Maps each title to its index in m_metadata. A repeated title is remapped to its
				// latest index.
				m_metadata_keys.put(name, new Integer(m_metadata.size() - 1));

				// Keeps the title DRI per column name so getColumnTitle can return it.
				m_dri_titles.put(name, dri);
			}
		}
	}

	/**
	 * Add data info
	 * 
	 * @param dr
	 */
	private void addData(DR dr) {
		ArrayList list = new ArrayList();
		int isz = dr.numDRIs();
		for (int i = 0; i < isz; i++) {
			DRI dri = dr.getDRI(i);
			HTMLBase base = dri.getBASE();
			String name = null;
			if (base instanceof OTI) {
				name = ((OTI) base).getValue();
			} else if (base instanceof OIMG) {
				// Images are represented by their source attribute.
				name = ((OIMG) base).getAttribute("source");
			} else if (base instanceof OHL) {
				name = ((OHL) base).getOTI().getValue();

			}

			// name stays null when the base is not an OTI, OIMG or OHL. The same string serves as
			// both raw and presentation value.
			list.add(new ResultSetDataValue(name, name));

			// Body cell i is paired with metadata item i. The title row must therefore have been
			// added first, with at least as many titles as this row has cells. Each later body row
			// replaces the stored DRI for the column.
			m_dri_columns.put(((MetadataItem) m_metadata.get(i)).name(), dri);
		}
		this.m_rows.add(list);
	}

	/**
	 * Get the value of a topic.
	 * 
	 * @param key
	 *            the key to identify the data value.
	 * @param topic
	 *            the topic to get.
	 * 
	 * @return the topic's value.
	 * 
	 * @exception IllegalTopicException
	 *                if the topic is not defined.
	 */
	public String getTopicValue(ResultSetKey key, ResultSetTopic topic) {

		if (topic.equals(KEY_TOPIC)) {
			return key.getKey();
		} else {
			ResultSetDataValue rsdv = getDataValue(key.getRowNumber(), topic);
			if (rsdv.isNull()) {
				return rsdv.getNullMessage(this.getLocale());
			} else {
				return rsdv.getPresentationValue();
			}
		}
	}

	/**
	 * Get the value of a topic for a specific data type.
	 * 
	 * @param key
	 *            the key to identify the data value.
	 * @param topic
	 *            the topic to get.
	 * 
	 * @return the topic's value.
	 * 
	 * @exception IllegalTopicException
	 *                if the topic is not defined.
	 */
	public String getTopicValue(ResultSetKey key, ResultSetTopic topic, ResultSetTypeEnum type) {

		// The type argument is not used; the value is the same as without it.
		return getTopicValue(key, topic);
	}

	/**
	 * Get the <code>ResultSetDataValue</code> for a specific topic of a
	 * specific row.
	 * 
	 * @param key
	 *            the key identifying the row for which the data value should
	 *            be taken.
	 * @param topic
	 *            the topic to get.
	 * 
	 * @return the topic's value.
	 * 
	 * @exception IllegalTopicException
	 *                if the topic is not defined.
	 */
	public ResultSetDataValue getDataValue(ResultSetKey key, ResultSetTopic topic) {

		if (topic.equals(KEY_TOPIC)) {
			// The key topic is answered from the key itself without a row lookup.
			return new ResultSetDataValue(key.getKey(), key.getKey());
		} else {

			ResultSetDataValue value = getDataValue(key.getRowNumber(), topic);
			value.setLocale(this.getLocale());
			return value;
		}
	}

	public HTMLBase getColumnTitle(String topic) {
		if (m_dri_titles.containsKey(topic)) {
			return (HTMLBase) m_dri_titles.get(topic);
		}
		return null;
	}

	public HTMLBase getColumnData(String topic, String value) {
		if (m_dri_columns.containsKey(topic)) {
			HTMLBase base = (HTMLBase) m_dri_columns.get(topic);
			// Returns the single stored DRI for the column after overwriting its value, so every
			// call changes the object returned by earlier calls.
			base.setValue(value);
			return base;
		}
		return null;
	}

}
