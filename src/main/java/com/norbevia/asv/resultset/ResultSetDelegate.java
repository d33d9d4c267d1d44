/*
 * Forwards every ResultSet query to a wrapped ResultSet, so subclasses override only the parts
 * they change. setResultSet replaces the wrapped set.
 */
package com.norbevia.asv.resultset;

import java.util.Iterator;

abstract public class ResultSetDelegate extends ResultSet {

	private ResultSet m_rs;
	
	public ResultSetDelegate(ResultSet rs){
		m_rs = rs;
	}
	public int numQueryItems() {
		return m_rs.numQueryItems();
	}

	public int numDataItems() {
		return m_rs.numDataItems();
	}

	public Iterator getMetadata() {
		return m_rs.getMetadata();
	}

	public Iterator getData() {
		return m_rs.getData();
	}

	public ResultSetDataValue getDataValue(ResultSetKey key, ResultSetTopic topic) {
		return m_rs.getDataValue(key,topic);
	}

	public MetadataItem getMetadataValue(ResultSetTopic topic) {
		return m_rs.getMetadataValue(topic);
	}

	ResultSet getResultSet(){
		return m_rs;
	}
	
	void setResultSet(ResultSet rs){
		m_rs = rs;
	}
}
