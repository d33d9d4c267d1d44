package com.norbevia.asv.resultset;

/**
 * A key that references a specific row in a result set. A key stores the actual
 * key and the position it comes from.
 * 
 * @see ResultSet
 */

public class ResultSetKey implements Comparable {

	/**
	 * The result set this key belongs to.
	 */
	private ResultSet m_result_set;

	/**
	 * The result set position that has this key.
	 */
	private int m_pos;

	/**
	 * The unencoded value of this key.
	 */
	private String m_key;

	/**
	 * Constructor.
	 * 
	 * @param result_set
	 *            the resultset the key references.
	 * @param position
	 *            the position, in the result set, that has this key.
	 * @param key
	 *            the unencoded value of the key.
	 */
	public ResultSetKey(ResultSet result_set, int position, String key) {
		m_result_set = result_set;
		m_pos = position;
		m_key = key;
	}

	/**
	 * The result set this key belongs to.
	 * 
	 * @return the result set that this key belongs to.
	 */
	ResultSet getResultSet() {
		return m_result_set;
	}

	/**
	 * Gets the row in the resultset where this key is located. This is also the
	 * position in the result set where this key is located.
	 * 
	 * @return the row number where this key is located.
	 */
	int getRowNumber() {
		// This is the row index that getDataValue lookups use for the key.
		return m_pos;
	}

	/**
	 * Gets the underlying key of this <code>ResultSetKey<code>.
	 * The key is unencoded.
	 * 
	 * @return the underlying key for this <code>ResultSetKey<code>.
	 */
	String getKey() {
		return m_key;
	}

	/**
	 * Check if two ResultSetKey are equal. This is only valid
	 * for other <code>ResultSetKey<code>.
	 * 
	 * @param obj
	 *            A <code>ResultSetKey<code>.
	 * @return true if the two keys have the same value.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ResultSetKey) {
			ResultSetKey o = (ResultSetKey) obj;
			// Equality uses only the key string, so keys from different result sets or positions
			// compare equal when their strings match.
			return o.m_key.equals(m_key);
		} else {
			return false;
		}
	}

	/**
	 * The hashcode of the <code>ResultSetKey<code>.
	 * 
	 * @return The hashcode of the key.
	 */
	public int hashCode() {
		// Matches equals(): equal key strings always give equal hash codes.
		return m_key.hashCode();
	}

	/**
	 * Compare this <code>ResultSetKey<code> with another.
	 * 
	 * @return a negative value if smaller, a positive value if greater or 0 if
	 *         same.
	 */
	public int compareTo(Object obj) {
		ResultSetKey o = (ResultSetKey) obj;
		// Throws ClassCastException for anything but a ResultSetKey. Ordering is plain String
		// order, so "B" sorts before "a".
		return m_key.compareTo(o.m_key);
	}

	/**
	 * The textual respresentation of this <code>ResultSetKey<code>.
	 * 
	 * @return The way this <code>ResultSetKey<code> is represented.
	 */
	public String toString() {
		return m_key;
	}
}
