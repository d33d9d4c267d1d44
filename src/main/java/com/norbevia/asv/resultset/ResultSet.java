package com.norbevia.asv.resultset;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>The ResultSet class is abstract base class that defines the interface
 * for accessing a ResultSet that is, as the name indicates, the result of
 * an execution of a query against the Metrics Framework and represented
 * in an XML format.</p>
 */
public abstract class ResultSet 
{
	// constants
	public static final String VERSION_0_9 = "0.9";
	public static final String VERSION_1_0 = "1.0";
	
	/**
	 * KEY_TOPIC represents the key() column that is returned with every
	 * ResultSet.
	 **/
	public static final ResultSetTopic KEY_TOPIC = new ResultSetTopic("key()", "[key()]");	
	
	/**
	 * Follows the same pattern as KEY_TOPIC: the name wrapped in brackets as its expression.
	 */
	public static final ResultSetTopic STATUS_TOPIC = new ResultSetTopic("status()", "[status()]");

	/** ResultSet version number **/
	private String m_version = VERSION_1_0;
	
	//
	// methods
	//
	
	/**
	 * Returns the number of columns represented in the ResultSet
	 **/
	public abstract int numQueryItems();
	

	public abstract int numDataItems();
	
	/**
	 * Returns an Iterator that will iterate through the metadata in a ResultSet
	 **/
	public abstract Iterator getMetadata();
	
	public abstract Iterator getData(); 

	
	/**
	 * Returns the contents of the Data Workbench result set Data columns
	 **/
	public abstract ResultSetDataValue getDataValue(
			ResultSetKey key, 
			ResultSetTopic topic);
	
	/**
	 * For a given ResultSetTopic, return the MetadataItem
	 **/
	public abstract MetadataItem getMetadataValue(
		ResultSetTopic topic);
	
	
	/**
	 * Empty means no data keys, even when metadata columns exist.
	 */
	public boolean isEmpty(){
		return (numDataItems()==0);
	} // end of isEmpty()
	
	/**
	 * Construct a Set that contains unique ResultSetKeys.
	 **/
	public Set generateKeySet()
	{
		
		// TreeSet sorts the keys and drops duplicates. The keys must therefore be mutually
		// Comparable, or adding them throws ClassCastException.
		Set keys = new TreeSet();
		
		
		return (Set)asCollection(keys);
		
	} // end of generateKeySet()
	
	
	/**
	 * Adds every data key to the given collection and returns it
	 **/
	public Collection asCollection(
		Collection ret_value )
	{
		
		
		Iterator it = getData();
		
		while (it.hasNext())
		{
			ret_value.add( it.next() );
			
		} // end of while()
		
		
		return ret_value;
		
	} // end of asCollection()
	
	
	/**
	 * A row counts as null only if every metadata column's value is null. The loop stops at the
	 * first non-null value. With no metadata it returns true. getDataValue must return a value for
	 * each column here.
	 */
	public boolean nullRow(
			ResultSetKey key)
	{
		boolean ret_value = true;
		
		Iterator it = getMetadata();
		while (it.hasNext() && ret_value)
		{
			MetadataItem metadataItem = (MetadataItem)it.next();
			ResultSetDataValue rsdv = 
				getDataValue(key,metadataItem.makeTopic());

			ret_value = ret_value && rsdv.isNull();
			
		} // end of while()
		
		return ret_value;
		
	} // end of nullRow()

	void setVersion(String version)
	{
		m_version = version;
	}

	String getVersion() {
		return m_version;
	}
	
}
