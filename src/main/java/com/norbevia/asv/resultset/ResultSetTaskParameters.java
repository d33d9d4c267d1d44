package com.norbevia.asv.resultset;

import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.Parameter;
import com.norbevia.developer.schemas.bibus._3.ParameterDataTypeEnum;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * 
 * ResultSetTaskParmaters represents the interface that is presented to 
 * LineBuilder when the TaskParameters are based to it.  It wraps a regular
 * ResultSet and add the parameter information to it as dummy metadata so that 
 * it looks like a resultset.
 * 
 */
public class ResultSetTaskParameters extends ResultSetDelegate {
	
	/** Map of metadata for each task parametrs */
	private HashMap m_promptMetadata = new HashMap();
	/** Map of metadata for task paremter and ResultSetTopic */
	private HashMap m_totalMetadata = new HashMap();
	
	/**
	 * Create a TaskParameters Recordset that delegates to the resultset for everything
	 * but the TaskParameters
	 * @param rs result set that has data for the resultset
	 * @param params task list of prompt parameters from the TaskDescriptor
	 */
	public ResultSetTaskParameters(ResultSet rs, BaseParameter[] params) {
		super(rs);
		// populateMetaData reads super.getMetadata(), so it can only run after super(rs) has
		// stored the wrapped result set.
		populateMetaData(params);
	}
	
	/**
	 * Get the number of query items in the result set
	 * @return number of columns in the ResultSet
	 */
	public int numQueryItems() {
		// Counts the source columns except the status topic, plus the parameters. A parameter with
		// the same name as a column replaces that column, so the count can be less than the sum.
		return m_totalMetadata.size();
	}

	/**
	 * Get the metadata of the ResultSet as an Iterator of MetadataItems
	 * @return an Iterator of MetaDataItems in the recordset
	 */
	public Iterator getMetadata() {
		// The items come from a HashMap, so their order is not the source column order. It is the
		// same on repeated calls as long as the map is not changed.
		return m_totalMetadata.values().iterator();
	}
	
	/**
	 * Return a data value for the slected topic. If we are dealing with a task
	 * parameter based topic, pull it from the metaData Map. If this is not a for
	 * a task parameter, then delegate to the source resultset
	 * @param key     ResultSetKey  get the TopiValue for the key
	 * @param topic   ResultSetTopic topic to get the value for
	 * @return a ResultSetDataValue for the key/topic combination
	 */
	public ResultSetDataValue getDataValue(ResultSetKey key, ResultSetTopic topic) {
		ResultSetDataValue value = null;
		
		// Parameters are checked first. A parameter named like a source column is answered as a
		// prompt value and never delegated.
		if (m_promptMetadata.containsKey(topic.name())) {
			value = getMetaValue(topic, key);
		}
		else if (m_totalMetadata.containsKey(topic.name())) {
			value = super.getDataValue(key, topic);
		}
		else {
			// Topics in neither map end here, including the status topic, which populateMetaData
			// leaves out.
			throw new IllegalStateException(
					I18NUtil.getMessage(
							AsvI18NCode.MSG_AGS_UNKNOWN_TOPIC, 
							new Object[] {topic.name()}, 
							Locale.getDefault()));
		}
		return value;
	}
	
	/**
	 * Create a test result set
	 * @return ResultSetTaskParameters object with a single test parameter
	 */
	public static ResultSetTaskParameters makeTestresultSet() {
		   
			// Test data: two string columns and three rows. Together with the parameter added
			// below, the wrapper exposes three query items.
			String input = "<root>" +
			"<dataset xmlns:rsext='xalan://com.norbevia.reportserver.ext.RSExt' " +
			"xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'" +
			" xmlns:xs='http://www.w3.org/2001/XMLSchema-instance' xmlns:bus='http://developer.norbevia.com/schemas/bibus/3/' version='1.0'>" +
			"<metadata>" +
			"<item name='au_fname' type='xsdString'/>" +
			"<item name='au_lname' type='xsdString'/>" +
			"</metadata>" +
			"<data>" +
			"<row>" +
			"<value rawValue='Paul' presentationValue='Paul'/>" +
			"<value rawValue='Norwood' presentationValue='Norwood'/>" +
			"</row>" +
			"<row>" +
			"<value rawValue='Vera' presentationValue='Vera'/>" +
			"<value rawValue='van Horst' presentationValue='van Horst'/>" +
			"</row>" +
			"<row>" +
			"<value rawValue='Lena' presentationValue='Lena'/>" +
			"<value rawValue='Marsh' presentationValue='Marsh'/>" +
			"</row>" +
			"</data>" +
			"<drills/>" +
			"</dataset>" +
			"</root>";

		ResultSetParser parser = new ResultSetParser(Locale.getDefault());
		ByteArrayInputStream sis = new ByteArrayInputStream(input.getBytes());

		ResultSet rs = parser.parse(sis);
		BaseParameter param = new Parameter();
		param.setName("test parameter");
		param.setType(ParameterDataTypeEnum.xsdString);
		BaseParameter[] params = {param};
		ResultSetTaskParameters rstp = new ResultSetTaskParameters(rs, params);
		return rstp;
	}
	
	/**
	 * Return a ReultSetDataValue for task prompt metadata based on the passed in topic
	 * and key
	 * @param topic ResultSetTopic in the value should be returned
	 * @param key   ResultSetKey to return the TopicValue for
	 * @return ResultSetDataValue of the Parameter
	 */
	private ResultSetDataValue getMetaValue(ResultSetTopic topic, ResultSetKey key) {
		ResultSetDataValue value = null;
		// The type comes from m_totalMetadata, which holds the same parameter item under the same
		// name. The key is ignored, so every row gets the same value, with the prompt type string
		// as both raw and presentation value.
		String type = ObjectModelUtil.getPromptType(((MetadataItem) m_totalMetadata.get(topic.name())).type(), topic.name());
		value = new ResultSetDataValue(type, type);
		value.setPrompting(true);
		return value;
	}

	/**
	 * Populate the metadata book keeping objects with the metadata for querying
	 * ResultSetTaskParameter; the prompt metadata and total metadata
	 * @param params task prompt parameters to add as metadata
	 */
	private void populateMetaData(BaseParameter[] params) {
		Iterator iterator = super.getMetadata();
		while (iterator.hasNext()) {
			MetadataItem element = (MetadataItem) iterator.next();
			// The status topic is kept out of the exposed metadata, so it is never counted, listed
			// or served.
			if (element.name().equals(ResultSet.STATUS_TOPIC.name()) == true) {
				// skip the status topic
			}
			else {
				m_totalMetadata.put(element.name(), element);
			}
		}
		
		// Parameters are added after the source columns, so a same-named parameter overwrites the
		// column entry. With duplicate parameter names the last one wins. Every parameter gets a
		// fixed length of "50".
		for (int i = 0; i < params.length; i++) {
			m_totalMetadata.put(params[i].getName(), new MetadataItem(params[i].getName(), params[i].getType().getValue(), "50"));
			m_promptMetadata.put(params[i].getName(), new MetadataItem(params[i].getName(), params[i].getType().getValue(), "50"));
		}
	}
	
	@Override
	public MetadataItem getMetadataValue(ResultSetTopic topic) {
		// Returns null for names not held, including the status topic.
		return (MetadataItem) m_totalMetadata.get(topic.name());
	}

}
