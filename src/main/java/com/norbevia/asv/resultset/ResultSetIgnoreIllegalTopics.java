package com.norbevia.asv.resultset;

/**
 * An implementation of the <code>ResultSet<code> interface that silently
 * ignores topics that aren't defined (instead of raising the
 * <tt>IllegalTopicException</tt>). The other operations operations are
 * delegated to the underlying result set.
 */
public class ResultSetIgnoreIllegalTopics extends ResultSetDelegate {

	/**
	 * Create a filtered result set. Note that this instance extends
	 * ResultSetDelegate and therefore operations are delegated to the passed
	 * <em>rs</em>.
	 * 
	 * @param rs
	 *            the base result set that is filtered.
	 */
	public ResultSetIgnoreIllegalTopics(ResultSet rs) {
		super(rs);
	}

	public ResultSetDataValue getDataValue(ResultSetKey key, ResultSetTopic topic) {

		ResultSetDataValue value = null;

		try {
			value = getResultSet().getDataValue(key, topic);
		}
		catch (RuntimeException e) {
			// Only IllegalTopicException is replaced, by a value echoing the topic reference. Any
			// other runtime exception is rethrown unchanged.
			if (e instanceof IllegalTopicException) {
				value = new ResultSetDataValue(topic.reference(), topic.reference());
			} else {
				throw e;
			}
		}

		return value;
	}

}
