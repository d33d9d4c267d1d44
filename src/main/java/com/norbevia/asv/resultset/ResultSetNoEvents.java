package com.norbevia.asv.resultset;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Create an empty event result set.
 */
public class ResultSetNoEvents {

	/**
	 * Get a result set with the same metadata as the input result set and a
	 * single row in which every value is the given default value.
	 */
	public static ResultSet getResultSet(ResultSet rs, Locale locale, String defaultValue) {
		ResultSetXML resultSetXML = new ResultSetXML(locale);

		Iterator metadataIt = rs.getMetadata();
		while (metadataIt.hasNext()) {
			MetadataItem metadataItem = (MetadataItem) metadataIt.next();
			// Copies each metadata item's name, type and length, so the new set's columns match
			// rs.
			resultSetXML.addMetadataItem(metadataItem.name(), metadataItem.type(), metadataItem.length());
		}

		resultSetXML.addRow();

		// The second pass adds one default value per metadata item in the same order, so the
		// single row has exactly one value per column. This relies on getMetadata returning the
		// same items on each call.
		metadataIt = rs.getMetadata();
		while (metadataIt.hasNext()) {
			metadataIt.next();
			resultSetXML.addValue(defaultValue);
		}

		return resultSetXML;
	}

	public static ResultSetPartition getResultSetPartition(ResultSet rs, Locale locale, String defaultValue) {
		ResultSet resultSet = getResultSet(rs, locale, defaultValue);
		// The partition covers every key of the one-row set, so it holds that single row.
		ResultSetPartition partition = new ResultSetPartition(resultSet, "", resultSet.asCollection(new LinkedList()));
		return partition;
	}
}
