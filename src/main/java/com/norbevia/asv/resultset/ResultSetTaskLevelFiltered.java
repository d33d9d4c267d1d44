/*
 * Narrows a wrapped result set to the rows whose value for one topic matches a given string,
 * ignoring case and surrounding whitespace on the row value. Keys are collected once in the
 * constructor, in the wrapped set's order, and then back numDataItems and getData.
 */
package com.norbevia.asv.resultset;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ResultSetTaskLevelFiltered
extends ResultSetDelegate
{
    // private members
    //-------------------
    private List m_keys;
    
    /**
     * Constructor
     */
    public ResultSetTaskLevelFiltered(ResultSet rs, ResultSetTopic topic, String value)
    {
        super(rs);
        
        m_keys = buildKeys(rs,topic,value);
    }
    
    /**
     * Override the inherited numDataItems()
     */
    public int numDataItems()
    {
        return m_keys.size();
    }
    
    /**
     * Override the inherited getData()
     */
    public Iterator getData()
    {
        return m_keys.iterator();
    }
    
    /**
     * buildKeys
     */
    private List buildKeys(ResultSet rs, ResultSetTopic topic, String value)
    {
        LinkedList ret_value = new LinkedList();
        
        for(Iterator it = rs.getData(); it.hasNext(); )
        {
            ResultSetKey key = (ResultSetKey)it.next();
            String currentValue = rs.getDataValue(key,topic).getTopicValue();
            
            // Rows with a null topic value are skipped, and only the row value is trimmed, so a
            // value of " ab" never matches.
            if(null != currentValue)
            {
                if(currentValue.trim().equalsIgnoreCase(value))
                {
                    ret_value.add(key);
                }
            }
        }
        
        return ret_value;
    }
}
