package com.norbevia.asv.resultset;

/**
 * Holds the start and end keys of an enumeration. Neither key is checked, so alpha need not
 * precede omega.
 */
class ResultSetIntersection {

	private ResultSetKey m_alpha;
	private ResultSetKey m_omega;

	/**
	 * Constructror.
	 * 
	 * @param alpha
	 *            the starting key.
	 * @param omega
	 *            the terminator key.
	 */
	public ResultSetIntersection(ResultSetKey alpha, ResultSetKey omega) {
		m_alpha = alpha;
		m_omega = omega;
	}

	/**
	 * Get the starting key of the intersection.
	 * 
	 * @return the key that starts enumeration of the intersection.
	 */
	public ResultSetKey alpha() {
		return m_alpha;
	}

	/**
	 * Get the ending key of the intersection.
	 * 
	 * @return the key that terminates the enumeration of the intersection.
	 */
	public ResultSetKey omega() {
		return m_omega;
	}

}
