package com.norbevia.asv.resultset;

public class ResultSetSortTopic {
    private ResultSetTopic m_topic;
    /**
     * A null sort order keeps this default.
     */
    private String m_sortOrder = "ascending";
    
    /**
     * Constructor
     */
    public ResultSetSortTopic(ResultSetTopic topic,String sortOrder) {
        m_topic = topic;
        if(null != sortOrder)
        {
            m_sortOrder = sortOrder;
        }
    }
    
    /**
     * Return the topic to sort
     */
    public ResultSetTopic getTopic() {
        return m_topic;
    }

    /**
     * Return the sort order
     */
    public String getSortOrder() {
        return m_sortOrder;
    }
    
    /**
     * Is the sort order an ascending one ?
     */
    public boolean isAscending() {
        // The match ignores case. A value that is neither ascending nor descending makes both
        // checks false, and ResultSetSorted then sorts it descending.
        return m_sortOrder.equalsIgnoreCase("ascending");
    }
    
    /**
     * Is the sort order an descending one ?
     */
    public boolean isDescending() {
        return m_sortOrder.equalsIgnoreCase("descending");
    }
    
}
