package com.norbevia.asv.resultset;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * ResultSetTopicParition splits each partition of its parent into
 * sub-partitions keyed by the line built from the topic line
 *
 */
public class ResultSetTopicPartition extends ResultSetPartitionIterator {

	private ResultSetPartitionIterator m_parent;
	private ResultSet m_rs;
	private String m_topicLine;
	private LinkedHashMap m_partitions = new LinkedHashMap();
	private Iterator m_it;
	private ResultSetPartition m_partition;
	
	/**
	 * m_it and m_partition stay null until the first next(), so next() must run before
	 * partition().
	 */
	public ResultSetTopicPartition(ResultSetPartitionIterator parent, ResultSet rs, String topicLine) {
		m_parent = parent;
		m_rs = rs;
		m_topicLine = topicLine;		
	}

	/**
	 * compute if the iterator has a next item
	 * @return tru if there is another partition to process
	 */
	public boolean hasNext() {
		boolean ret_value = false;
		// There is more to serve while sub-partitions of the current parent partition remain, or
		// while the parent has further partitions.
		if (m_it != null) {
			ret_value = m_it.hasNext();
			if(ret_value == false) {
				ret_value = m_parent.hasNext();
			}
		} else {
			ret_value = m_parent.hasNext();
		}
		return ret_value;
	}

	/**
	 * advance the partition iterator - this should be called immediatly after
	 * construction to initialize the ResultSetPartition.
	 * 
	 * advance the parent ResultSetPartitionIterator by one - then process to build this value
	 */
	public void next() {
		// Sub-partitions of the current parent partition are served first. Otherwise the parent is
		// advanced, its keys are regrouped, and the recursive call returns the first new group.
		if (m_it != null && m_it.hasNext())
		{
			String descriptor = (String) m_it.next();
			Collection keys = (Collection) m_partitions.get(descriptor);
			m_partition = new ResultSetPartition(m_rs, descriptor, keys);
		} else {
			m_parent.next();
			ResultSetPartition partition = m_parent.partition();
			process(partition);
			next();
		}	
	}

	/**
	 * return the current partition
	 * @return current partition
	 */
	public ResultSetPartition partition() {
		return m_partition;
	}
	
	/**
	 * build the sub-partitions from a ResultSetPartition
	 * @param partition Parent partition object
	 */
	private void process(ResultSetPartition partition) {
		m_partitions.clear();
		// The line builder uses HTML output, so keys are grouped by the lines they render to in
		// that form.
		ResultSetLineBuilder lineBuilder = new ResultSetLineBuilder(m_rs, ResultSetTypeEnum.HTML, m_topicLine);
		// a constant line puts every key into a single partition
		if (lineBuilder.getLinePieces().isConstant()) {
			// A constant line renders the same for every key, so all keys go into one partition
			// named by the topic line itself.
			m_partitions.put(m_topicLine, partition.asCollection(new LinkedList()));
		} else {
			Collection keys = partition.keys();
			Iterator it = keys.iterator();
			while(it.hasNext()) {
				ResultSetKey key = (ResultSetKey) it.next();
				String line = lineBuilder.buildLine(key);
				// LinkedHashMap keeps lines in first-seen order, and each LinkedList keeps keys in
				// parent order.
				if (m_partitions.containsKey(line)) {
					List partitionKeyList = (List) m_partitions.get(line);
					partitionKeyList.add(key);
				} else {
					List partitionKeyList = new LinkedList();
					partitionKeyList.add(key);
					m_partitions.put(line, partitionKeyList);
				}
			}
		}
		m_it = m_partitions.keySet().iterator();
	}

}
