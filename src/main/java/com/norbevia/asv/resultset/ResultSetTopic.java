package com.norbevia.asv.resultset;

/**
 * ResultSetTopic represents a value in a query represented by the ResultSet.
 */
public class ResultSetTopic implements Comparable {
	private String m_name;
	private String m_reference;
	private ResultSetTopicType m_type;

	/**
	 * Construct a normal topic using name, and reference
	 * @param name      name of the topic as it appears in metadata
	 * @param reference reference to be used in queries for this topic
	 */
	public ResultSetTopic(String name, String reference) {
		// Topics built without a type are NORMAL.
		this(name, reference, ResultSetTopicType.NORMAL);
	}

	/**
	 * Construct a topic with name, reference and type
	 * @param name        name of the topic
	 * @param reference   reference to use when querying for the topic
	 * @param type        type of this topic
	 */
	public ResultSetTopic(String name, String reference, ResultSetTopicType type) {
		m_name = name;
		m_reference = reference;
		m_type = type;
	}

	/**
	 * Return the name of the topic
	 * @return topic name
	 */
	public String name() {
		return m_name;
	}

	/**
	 * Return the topic's reference
	 * @return topic's reference
	 */
	public String reference() {
		return m_reference;
	}
	
	/**
	 * Return boolean stating whether this is a previous topic or not
	 * @return if set, true
	 */
	public boolean previous() {
		return ResultSetTopicType.PREVIOUS.equals(m_type);
	}
	
	/**
	 * return boolean stating whether this topic is a caption topic
	 * @return if set, true
	 */
	public boolean caption() {
		return ResultSetTopicType.CAPTION.equals(m_type);
	}
	
	/**
	 * return boolean stating whether this topic is a normal topic
	 * @return if set, true
	 */
	public boolean normal() {
		return ResultSetTopicType.NORMAL.equals(m_type);	
	}

	/**
	 * Format an object for display
	 * @return the reference, wrapped in the type name for non-normal topics
	 */
	public String toString() {
		// For example, a PREVIOUS topic with reference "x" prints as "previous(x)", and a NORMAL
		// one prints as "x".
		String ret_value = m_reference;
		
		// non-normal topics are shown as type(reference)
		if (normal() == false) {
			ret_value = m_type.toString()+"("+m_reference+")";
		}
		return ret_value;
	}

	/**
	 * See if another object in question is equal to this one.  Equality
	 * is based on the name of the topic and its type.
	 * @param obj object being tested for equality
	 * @return    is this ResultSetTopic equal to the one specified
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ResultSetTopic) {
			ResultSetTopic o = (ResultSetTopic) obj;
			// The reference plays no part in equality. Comparing types with == works because
			// ResultSetTopicType has a private constructor and only three instances. A null name
			// throws here.
			return (o.m_name.equals(m_name) && (o.m_type == m_type));
		} else {
			return false;
		}

	}
	
	/**
	 * Return the hash code of the object
	 * @return hashcode of an object 
	 */
	public int hashCode() {
		// Hashes name plus type name, matching equals. For example, "sales" with NORMAL hashes
		// "salesnormal".
		return (m_name + String.valueOf(m_type)).hashCode();
	}

	/**
	 * Compare this ResultSetTopic to another.  The result of the compare
	 * is negative, zero or positive based on the standard values returned by
	 * String.compareTo();
	 * 
	 * ResultSetTopic objects are sorted first by name then type.  Normal tpes
	 * before previous before caption.
	 * 
	 * @param obj object to compare to
	 * @return    positive, negative or zero based on the comparison value returned
	 *            by String.compareTo();
	 */
	public int compareTo(Object obj) {
		ResultSetTopic o = (ResultSetTopic) obj;
		// A topic of another class throws ClassCastException here.
		int comparison = m_name.compareTo(o.m_name);
		if (comparison == 0 && o.m_type != m_type) {
			// Arguments are reversed because ResultSetTopicType.compareTo compares the other type
			// to this one. The two reversals give ascending type order: this NORMAL against
			// CAPTION gives Integer(0).compareTo(2) = -1, so NORMAL comes first.
			comparison = o.m_type.compareTo(m_type);
		}
		return comparison;
	}

}
