package com.norbevia.asv.resultset;

import com.norbevia.asv.resultset.linepieces.NCElementType;

/**
 * Type of ResultSetTopic
 */
public class ResultSetTopicType implements Comparable {
	
	/** Values for the type of Topic being used */
	public static final ResultSetTopicType NORMAL = new ResultSetTopicType(0, "normal");
	/**
	 * The int code alone drives equality, hashing and ordering. The name is used only by toString.
	 */
	public static final ResultSetTopicType PREVIOUS = new ResultSetTopicType(1, "previous");
	public static final ResultSetTopicType CAPTION = new ResultSetTopicType(2, "caption");
	
	private String name;
	private int type;

	/**
	 * Resolve an element type into a ResultSetTopicType
	 * @param eleType element type
	 * @return topic type for the element
	 */
	public static ResultSetTopicType getType(NCElementType eleType)
	{
		ResultSetTopicType rstt = null;
		// Any other element type, including null, maps to NORMAL.
		if ( NCElementType.CAPTION_START == eleType )
			rstt = ResultSetTopicType.CAPTION;
		else if ( NCElementType.PREVIOUS_START == eleType )
			rstt = ResultSetTopicType.PREVIOUS;
		else
			rstt = ResultSetTopicType.NORMAL;
		
		return rstt;
	}
	
	/**
	 * Private, so only the three constants exist. ResultSetTopic relies on this when it compares
	 * types with ==.
	 */
	private ResultSetTopicType(int type, String name) {
		this.type = type;
		this.name = name;
	}
	
	/**
	 * Compute whether the lhs is the same as the rhs (based on type)
	 * @param obj  object to test for equality
	 * @return     if equal (based on this types type field - true
	 */
	public boolean equals(Object obj) {
		return ((obj instanceof ResultSetTopicType) &&
				(((ResultSetTopicType) obj).type == this.type));
	}
	
	/** Return the hashKey for this object */
	public int hashCode() {
		return type;
	}
	
	/** Create a String representation of this object */
	public String toString() {
		return name;
	}
	
	/**
	 * Compare another object to this one. In order to be comparable the
	 * object needs to be of the same type (ResultSetTopicType);
	 * @param obj object to compare to
	 * @return   the other type compared to this type, or -1 if obj is not a ResultSetTopicType
	 */
	public int compareTo(Object obj) {
		ResultSetTopicType other = obj instanceof ResultSetTopicType ? (ResultSetTopicType) obj : null;

		// Compares the other code to this one, so the order is reversed. CAPTION.compareTo(NORMAL)
		// gives Integer(0).compareTo(2) = -1. Anything that is not a ResultSetTopicType gives -1.
		return (other != null) ? new Integer(other.type).compareTo(new Integer(this.type)) : -1;		
	}
}
