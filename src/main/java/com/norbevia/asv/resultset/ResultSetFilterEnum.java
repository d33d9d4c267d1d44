package com.norbevia.asv.resultset;

import java.util.ArrayList;

/**
 * The different types of filters that can be applied to a <code>ResultSet<code>.
 * This is an enumeration.
 * 
 * Valid values are NEW, CHANGED, UNCHANGED, DELETED and NIL.
 */

public class ResultSetFilterEnum {

	/**
	 * A collection of all valid suppression filter enums.
	 */
	private static ArrayList m_enums = new ArrayList();

	/**
	 * New round.
	 */
	public static final ResultSetFilterEnum NEW = new ResultSetFilterEnum("new");

	/**
	 * Changed Round.
	 */
	public static final ResultSetFilterEnum CHANGED = new ResultSetFilterEnum("changed");

	/**
	 * Unchanged round.
	 */
	public static final ResultSetFilterEnum UNCHANGED = new ResultSetFilterEnum("unchanged");

	/**
	 * Deleted Round.
	 */
	public static final ResultSetFilterEnum DELETED = new ResultSetFilterEnum("deleted");

	/**
	 * Nil round. When the output filter is not defined.
	 */
	public static final ResultSetFilterEnum NIL = new ResultSetFilterEnum("nil");

	/**
	 * The value of this <code>ResultSetFilterEnum<code>.
	 */
	private String m_filter;

	/**
	 * Constructor for initializing the enum.
	 * 
	 * @param filter
	 *            the filter this instance refers to.
	 */
	private ResultSetFilterEnum(String filter) {
		m_filter = filter;
		// Each constant registers itself here as it is built. m_enums must be declared above the
		// constants, because static initializers run in textual order and a later declaration
		// would still be null when the constructors run.
		m_enums.add(this);
	}

	/**
	 * Gets the filter this <code>ResultSetFilterEnum<code> refers to.
	 * 
	 * @return the filter this <code>ResultSetFilterEnum<code> refers to.
	 */
	public String getValue() {
		return m_filter;
	}

	/**
	 * Compare this <code>ResultSetFilterEnum<code> with another.
	 * 
	 * @param rhs
	 *            the other <code>ResultSetFilterEnum<code> to compare with.
	 * @return true if they have the same filter value, false otherwise.
	 */
	public boolean isEqualTo(ResultSetFilterEnum rhs) {
		// rhs must not be null. equals() guards against null through instanceof, but a direct call
		// does not.
		return m_filter.equals(rhs.m_filter);
	}

	/**
	 * Look up the enum with the given filter value.
	 * 
	 * @param filter_string
	 *            the filter value.
	 * @return the matching enum, or null if there is none.
	 */
	public static ResultSetFilterEnum getFilterEnum(String filter_string) {

		ResultSetFilterEnum ret_value = null;
		// Stops at the first match. A null or unknown filter_string matches nothing and returns
		// null.
		for (int i = 0; i < m_enums.size() && ret_value == null; i++) {
			ResultSetFilterEnum xenum = (ResultSetFilterEnum) m_enums.get(i);
			if (xenum.getValue().equals(filter_string)) {
				ret_value = xenum;
			}
		}
		return ret_value;
	}

	/**
	 * Check if the object is euqal to this one.
	 * 
	 * @param rhs
	 *            the other enum.
	 * @return boolean indicating whether this object and rhs are the same type
	 *         of suppression filter enum.
	 */
	public boolean equals(Object rhs) {
		boolean ret_value = false;
		if (rhs instanceof ResultSetFilterEnum) {
			ret_value = isEqualTo((ResultSetFilterEnum) rhs);
		}
		return ret_value;
	}

	/**
	 * Return the hashcode for this object. The hashcode is based on the type
	 * of filter this instance refers to.
	 * 
	 * @see String#hashCode()
	 */
	public int hashCode() {
		// Uses the same field as equals(), so equal enums always hash alike.
		return m_filter.hashCode();
	}

}
