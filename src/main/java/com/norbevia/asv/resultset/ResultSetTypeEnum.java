package com.norbevia.asv.resultset;

import java.util.ArrayList;

/**
 * Enum type for ResultSet types
 */
public class ResultSetTypeEnum {
	
	/** Table containing the all ResultSetTypeEnum types for which code is written */
	private static ArrayList m_enums = new ArrayList();

	/** XML output */
	public static final ResultSetTypeEnum XML = new ResultSetTypeEnum("XML");
	/** HTML style output */
	public static final ResultSetTypeEnum HTML = new ResultSetTypeEnum("XHTML");

	/** type string of the object */
	private String m_type;

	/**
	 * Private constructor - create a ResultSetTypeEnum from its internal name
	 * @param type type description for this object
	 */
	private ResultSetTypeEnum(String type) {
		m_type = type;
		// Registration relies on m_enums being declared above XML and HTML. If it were declared
		// below them, it would still be null while those constants are built.
		m_enums.add(this);
	}

	/** Get the value of the internal type string */
	public String getValue() {
		// HTML's value is "XHTML", not "HTML".
		return m_type;
	}

	/**
	 * Function that compares this object to another and returns true
	 * if they are the same.
	 * @param rhs object to compare to
	 * @return true if equal, false if not 
	 */
	public boolean isEqualTo(ResultSetTypeEnum rhs) {
		// A null rhs throws here. equals() guards against it with its instanceof check.
		return (m_type.equals(rhs.m_type));
	}

	/**
	 * Get a ResultSetTypeEnum corresponding to a string description of the type
	 * @param type_string string describing the type
	 * @return ResultSetTypeEnum or null if not found
	 */
	public static ResultSetTypeEnum gettypeEnum(String type_string) {
		// Matching is case sensitive and against the internal string, so only "XML" and "XHTML"
		// are found, and "HTML" returns null.
		ResultSetTypeEnum ret_value = null;

		for (int i = 0; i < m_enums.size() && ret_value == null; i++) {
			ResultSetTypeEnum xenum = (ResultSetTypeEnum) m_enums.get(i);

			if (xenum.getValue().equals(type_string)) {
				ret_value = xenum;
			}
		}
		return ret_value;
	}

	/**
	 * Function that determines whether this object is equal to another object based on
	 * whether the other bject is the same type and evaluates to equivalent;
	 * @param rhs object to compare to
	 * @return true if equal - false if not
	 */
	public boolean equals(Object rhs) {
		boolean ret_value = false;

		if (rhs instanceof ResultSetTypeEnum) {
			ret_value = this.isEqualTo((ResultSetTypeEnum) rhs);
		}
		return ret_value;
	}

	/**
	 * Return the hash code of the object.  This is the String hash of the internal
	 * type string.
	 * @return hash code of this object
	 */
	public int hashCode() {
		// Equal objects share the same type string, so this matches equals.
		return m_type.hashCode();
	}
}
