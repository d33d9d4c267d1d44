package com.norbevia.asv.resultset;

import java.util.Locale;

/**
 * A result set that has one meta data item.  Its name happens to be 'dummy'.
 */
public class ResultSetIgnoreAllMetadata extends ResultSetXML {

	/**
	 * Create the result set.
	 */
	public ResultSetIgnoreAllMetadata(Locale request_locale) {

		super(request_locale);

		// Gives the set exactly one row of one placeholder column. The overrides below answer
		// every lookup without consulting it.
		super.addMetadataItem("dummy", "dummy", "dummy");
		super.addRow();
		super.addValue(new ResultSetDataValue("dummy", "dummy"));
	}

	/**
	 * Return an "any" value representing the given topic.  The presence of
	 * this dummy value at least marks the existence of the particular column.
	 */
	public ResultSetDataValue getDataValue(ResultSetKey key, ResultSetTopic topic) {
		// Any topic, defined or not, yields a value echoing its reference, and the key is ignored.
		return new ResultSetDataValue(topic.reference(), topic.reference());
	}

	/**
	 * Return an "any" meta data item representing the given topic.  The
	 * presence of this dummy value at least marks the existence of the
	 * particular column.
	 */
	public MetadataItem getMetadataValue(ResultSetTopic topic) {
		// Type and length are fixed for every topic.
		return new MetadataItem(topic.name(), "xs:string", "1024");
	}

}
