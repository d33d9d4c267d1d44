package com.norbevia.asv.resultset;

/**
 *  class acts as a wrapper of topic+filter
 */
class ResultSetTopicFilter {
	
	/** Enumerated type describing the type of reequested filter */
	private ResultSetFilterEnum m_filter_type;
	
	/** Topic for the filter */
	private ResultSetTopic		m_topic;
	
	/**
	 * Create an instance of the ResultSetTopicFilter 
	 * @param topic topic that is being filtere on
	 */
	public ResultSetTopicFilter(ResultSetTopic topic) {
		// The filter type is not set here and stays null until setFilterType is called.
		setTopic(topic);
	}
	
	/**
	 * Set the topic of the filter
	 * @param topic  ResultSetTopic to use as the Topic for the filter
	 */
	public void setTopic(ResultSetTopic topic) {
		m_topic = topic;
	}
	
	/**
	 * Get the topic that is beeing filtered on 
	 * @return ResultSetTopic for the filter
	 */
	public ResultSetTopic topic() {
		return m_topic;
	}
	
	/**
	 * Get the filter type requested
	 * @return ResultSetFilterEnum filter type
	 */
	public ResultSetFilterEnum getFilterType() {
		// Null if setFilterType was never called.
		return m_filter_type;
	}
	
	/**
	 * Set the ResultSetFilterEnum for this filter
	 * @param filterType ResultSetFilterEnum value
	 */
	public void setFilterType(ResultSetFilterEnum filterType) {
		m_filter_type = filterType;
	}

}
