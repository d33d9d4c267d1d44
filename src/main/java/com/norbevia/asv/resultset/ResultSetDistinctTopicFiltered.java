/*
 * Narrows a result set to one key per distinct value of a topic expression. Metadata and value
 * lookups still go to the wrapped set. The key list is built once in the constructor, and
 * numDataItems and getData read from it.
 */
package com.norbevia.asv.resultset;

import com.norbevia.asv.formatters.IdentityFormatter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ResultSetDistinctTopicFiltered
    extends ResultSetDelegate
{

	private List m_keys;

	public ResultSetDistinctTopicFiltered(ResultSet rs, String topicString) {
		super(rs);

		m_keys = buildKeys(rs,topicString);
		
	}

	public int numDataItems(){
		return m_keys.size();
	}

	public Iterator getData(){
		return m_keys.iterator();
	}
	
	private List buildKeys(ResultSet rs, String topicString){
		LinkedList ret_value = new LinkedList();
		
		ResultSetLinePieces linePieces = new ResultSetLinePieces(topicString,new IdentityFormatter());
		// A constant expression yields no keys, so numDataItems is 0 and isEmpty reports true.
		if (!linePieces.isConstant())
		{
			// keep the first key of each partition of distinct topic values
			String topicKey = linePieces.getTopicString();
			
			ResultSetSinglePartition singlePartition =
				new ResultSetSinglePartition(rs);
			
			ResultSetTopicPartition topicPartition = 
				new ResultSetTopicPartition(
					singlePartition,
					rs, 
					topicKey);
			
			while (topicPartition.hasNext() )
			{
				topicPartition.next();
				ResultSetPartition partition = topicPartition.partition();
				Iterator it = partition.getData();
				// Only the first key of each partition is kept, and an empty partition adds
				// nothing.
				if (it.hasNext())
					ret_value.add(it.next());

			} // end of while()

		} // end of if()
		
	
		return ret_value;
		
	}

}
