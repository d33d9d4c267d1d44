/*
 * Delegates to a base result set, but counts and iterates only the keys the suppression filters
 * select, which are computed once at construction.
 */
package com.norbevia.asv.resultset;

import java.util.Iterator;
import java.util.List;

public class ResultSetFiltered extends ResultSetDelegate {

	private List m_keys;

	public ResultSetFiltered(ResultSet rs, SuppressionFilters filters) {
		super(rs);
		m_keys = filters.generateFilteredKeySet(rs);
	}

	public int numDataItems() {
		return m_keys.size();
	}

	public Iterator getData() {
		return m_keys.iterator();
	}

}
