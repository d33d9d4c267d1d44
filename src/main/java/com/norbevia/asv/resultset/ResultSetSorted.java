/*
 * Presents a wrapped result set's row keys sorted by an ordered list of sort topics, while other
 * calls pass through the delegate. The constructor sorts once into a TreeSet driven by an inner
 * comparator, and getData and generateKeySet then hand out that fixed set. The comparator keeps a
 * topic cursor between its recursive calls, so it compares on the first topic and moves to the
 * next only on ties.
 */
package com.norbevia.asv.resultset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ResultSetSorted
extends ResultSetDelegate
{
    // local variables
    //-------------------
    private Set m_keySet;
    
    /**
     * Constructor (Container result set provided)
     */
    public ResultSetSorted(ResultSet rs,ResultSetSortTopic[] topics)
    {
        super(rs);
        
        m_keySet = buildKeySet(rs,topics);
    }
    
    /**
     * generate the key set of items to display
     */
    public Set generateKeySet()
    {
        return m_keySet;
    }
    
    /**
     * getData()
     */
    public Iterator getData()
    {
        return m_keySet.iterator();
    }
    
    /**
     * buildKeySet
     */
    private Set buildKeySet(ResultSet rs, ResultSetSortTopic[] topics)
    {
        // Keys that tie on every topic count as duplicates to the TreeSet, so only one of them is
        // kept.
        TreeSet ret_value = new TreeSet(new ResultSetComparator(topics));
        ret_value.addAll(rs.generateKeySet());
        return ret_value;
    }
    
    /**
     * ResultSetComparator()
     */
    private class ResultSetComparator implements Comparator
    {
        // local variables
        //--------------------
        private List m_topics = new ArrayList();
        private int m_index = 0;
        
        /**
         * constructor
         */
        public ResultSetComparator(ResultSetSortTopic[] topics)
        {
            m_topics.addAll(Arrays.asList(topics));
        }
        
        /**
         * compare(Object,Object)
         */
        public int compare(Object o1, Object o2)
        {
            int result = 0;
            
            if(o1 instanceof ResultSetKey && o2 instanceof ResultSetKey)
            {
                ResultSetKey key1 = (ResultSetKey)o1;
                ResultSetKey key2 = (ResultSetKey)o2;
                
                // Topics are consumed in order, and an empty topics array makes the first call
                // throw from the list lookup.
                ResultSetSortTopic sortTopic = getNextTopic();
                ResultSetTopic topic = sortTopic.getTopic();
                MetadataItem metadata = getMetadataValue(topic);
                
                ResultSetDataValue firstValue = getDataValue(key1,topic);
                Comparable first = firstValue.getComparableValue(metadata);
                
                ResultSetDataValue secondValue = getDataValue(key2,topic);
                Comparable second = secondValue.getComparableValue(metadata);
                
                if(sortTopic.isAscending())
                {
                    result = first.compareTo(second);
                }
                else
                {
                    // Descending swaps the operands rather than negating the result.
                    result = second.compareTo(first);
                }
                
                // equal on this topic - compare on the next one
                if(0 == result && hasNext())
                {
                    // Recursion picks up the following topic: with two topics, a tie on the first
                    // moves m_index from 1 to 2 and compares on the second, then stops.
                    result = compare(key1,key2);
                }
            }
            
            // Resetting the cursor after every call, recursive ones included, lets the next
            // comparison start from the first topic.
            m_index=0;
            return result;
        }
        
        /**
         * getNextTopic()
         */
        private ResultSetSortTopic getNextTopic()
        {
            ResultSetSortTopic topic = (ResultSetSortTopic)m_topics.get(m_index);
            m_index++;
            return topic;
        }
        
        /**
         * hasNext()
         */
        private boolean hasNext()
        {
            return m_index < m_topics.size();
        }
    }
}
