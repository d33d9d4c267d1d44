package com.norbevia.asv.resultset;

import java.util.LinkedList;
import java.util.Locale;

/**
 * Utility that generates empty result sets (no rows but metadata) for special
 * cases.
 */
public class ResultSetEmpty {

	/**
	 * Get an empty result set for a request where metadata should not
	 * be written out.  It will contain no metadata.
	 */
	public static ResultSet getResultSetNoMetadata(Locale locale) {
		// No metadata items or rows are added to this result set.
		return new ResultSetXML(locale);
	}

	/**
	 * Get an empty result set for a request where metadata should be written
	 * out.  It will contain NO rows, but the metadata will match the metadata
	 * from the input result set.
	 */
	public static ResultSet getResultSetMaintainMetadata(ResultSet rs) {
		// The empty key list leaves the partition with no rows, while the metadata still comes
		// from rs.
		return new ResultSetPartition(rs, "", new LinkedList());
	}

}
