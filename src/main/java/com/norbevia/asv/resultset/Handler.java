/*
 * Reads an XML result set into a ResultSetXML: item elements become metadata items, each row
 * element starts a row, and each value element yields one data value. A value's text comes from
 * its rawValue and presentationValue attributes, or from the element text when there is no
 * presentationValue attribute. The buffers and flags are reset when each value closes. Drill
 * definitions are shared through a map keyed by position: drill elements take their key from a
 * running count, drillthrough elements from their drillPosition attribute, and both resolve to the
 * same ResultSetDrill. At the end of the document the version is set to 0.9 if element text was
 * used and no rawValue attribute ever appeared, and to 1.0 otherwise.
 */
package com.norbevia.asv.resultset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class Handler 
	extends DefaultHandler 
{
	private static final String XS_NIL = "xs:nil";
	private static final String PARAMETER = "parameter";	
	private static final String OBJECT_PATH = "objectPath";
	private static final String PARAMETER_NAME = "parameterName";
	private static final String DRILL_VALUE = "drillValue";
	private static final String DRILL_POSITION = "drillPosition";
	private static final String DRILLTHROUGH = "drillthrough";
	private static final String PRESENTATION_VALUE = "presentationValue";
	private static final String RAW_VALUE = "rawValue";
	private static final String LENGTH = "length";
	private static final String TYPE = "type";
	private static final String NAME = "name";
	private static final String ITEM = "item";
	private static final String MUN = "mun";
	private static final String DRILL = "drill";
	private static final String VALUE = "value";
	private static final String ROW = "row";
	

	/** The resultSet**/
	private ResultSetXML m_resultSet;

	/** stack of element names **/
	private Stack m_stack = new Stack();
	/**
	 * Accumulates the current value's raw text and is cleared when each value element ends.
	 */
	private StringBuffer rawValue = new StringBuffer();
	private StringBuffer presentationValue = new StringBuffer();
	
	/**
	 * Holds the drill values of the open value element; it is created at each value start and set
	 * back to null at each value end.
	 */
	private ArrayList drillValues = null;
	
	/**
	 * Maps a drill position string such as "0" or "1" to its ResultSetDrill.
	 */
	private HashMap drills = new HashMap();
	
	private boolean m_isNull = false;
	
	/**
	 * Counts the drill elements already closed, so the n-th drill element (counting from zero)
	 * uses key "n".
	 */
	private int drillCount = 0;	
	
	/**
	 * These two flags together choose the document version in endDocument.
	 */
	private boolean rawValueExists = false;
	
	private boolean oldReport = false;
	
	/**
	 * This flag is true while the open value had a presentationValue attribute; appendValue then
	 * ignores the element text.
	 */
	private boolean isPresentationValue = false;
	//
	// methods
	//
	/**
	 * Creates a new handler
	 **/
	public Handler(
		final ResultSetXML resultSet) 
	{
		m_resultSet = resultSet;
		
	} // end of constructor

	
	public void endDocument() throws SAXException {
		
		// For example, a document with <value>12</value> and no rawValue attribute anywhere is
		// marked 0.9.
		if( oldReport && !rawValueExists )
			m_resultSet.setVersion(ResultSet.VERSION_0_9);
		else
			m_resultSet.setVersion(ResultSet.VERSION_1_0);
		
		super.endDocument();
		
	}

	/**
	 * Handles character data
	 **/
	public void characters(final char[] ch, int start, int length) {
		
		String data = new String(ch, start, length);
		
		// Only text whose innermost open element is value is used; text inside nested children is
		// ignored.
		if (((String)m_stack.peek()).equals(VALUE)) {
			appendValue(data);
		}
		
	}	
	
	/**
	 * Handles the end of an element
	 **/
	public void endElement(final String uri, final String localName, final String qName) 
	{
		// The stack is popped only when the closing name matches its top.
		if (((String)m_stack.peek()).equals(qName))
		{
			if (((String)m_stack.peek()).equals(VALUE)) {					
				
				ResultSetDataValue rsDataValue = null;				
				
				// An xs:nil attribute produces a value with a null raw value, which isNull
				// reports.
				if (m_isNull) {
					
					rsDataValue = new ResultSetDataValue();
				
				} else
				{
					// If the raw buffer is empty, the constructor falls back to the presentation
					// text.
					rsDataValue = new ResultSetDataValue(rawValue.toString(),presentationValue.toString());					
				}
				
				m_resultSet.addValue(rsDataValue);		
				
				if (drillValues != null) {
					// The drillthrough children collected since the value started are attached as
					// an array.
					rsDataValue.setDrillValues((ResultSetDrillValue[])drillValues.toArray(new ResultSetDrillValue[]{}));
				}
				
				// This reset keeps one value's text and flags from leaking into the next value.
				drillValues = null;				
				rawValue.setLength(0);
				presentationValue.setLength(0);
				m_isNull = false;
				isPresentationValue = false;
				
			} 
			else if (((String)m_stack.peek()).equals(DRILL)) {
				
				// The count advances only when a drill closes, so parameter elements inside the
				// same drill resolve to the same key.
				drillCount++;
				
			}
			else if (((String)m_stack.peek()).equals(PRESENTATION_VALUE)) {
				
				isPresentationValue = false;
				
			} 
			
			
			m_stack.pop();
		}
	} // end of endElement()


	/**
	 * Handles the start of an element
	 **/
	public void startElement(	final String uri,	final String localName, final String qName, final Attributes attributes) 
	{
		m_stack.push(qName);
		
		if (((String)m_stack.peek()).equals(ROW)) 
		{
			m_resultSet.addRow();
			
		} 
		else if (((String)m_stack.peek()).equals(ITEM)) 
		{
			String name = attributes.getValue(NAME);
			String type = attributes.getValue(TYPE);
			String length = attributes.getValue(LENGTH);			
			String mun = attributes.getValue(MUN);			
			
			m_resultSet.addMetadataItem(name,type,length,mun);					
			
		} 
		else if (((String)m_stack.peek()).equals(VALUE)) 
		{	
			// A fresh list is created for each value; drillthrough children add to it.
			drillValues = new ArrayList();
			
			String nill = attributes.getValue(XS_NIL);
			
			
			if (attributes.getValue(RAW_VALUE) != null) {
				rawValue.append(attributes.getValue(RAW_VALUE));
				rawValueExists = true;
			}
			
			// While the value has a presentationValue attribute, appendValue ignores its element text.
			if (attributes.getValue(PRESENTATION_VALUE) != null) {
				presentationValue.append(attributes.getValue(PRESENTATION_VALUE));
				isPresentationValue = true;
			}
			
			if ( nill != null)
			{
				m_isNull=true;
			}			
			
		}		
		else if (((String)m_stack.peek()).equals(DRILLTHROUGH)) {
			String drillPos = attributes.getValue(DRILL_POSITION);
			String drillValue = attributes.getValue(DRILL_VALUE);
			String paramName = attributes.getValue(PARAMETER_NAME);
			
			ResultSetDrillValue rsDrillValue = new ResultSetDrillValue(drillPos,paramName,drillValue);
			
			// A drillPosition of "1" finds the drill built from the second drill element.
			// Whichever element comes first creates the entry.
			ResultSetDrill drill = getDrill(drillPos);
			
			rsDrillValue.setDrill(drill);
			
			drillValues.add(rsDrillValue);						
		}
		else if (((String)m_stack.peek()).equals(DRILL)) {
			String objectPath = attributes.getValue(OBJECT_PATH);
			
			ResultSetDrill drill = getDrill(drillCount);
			
			drill.setDrillPath(objectPath);
		}
		else if (((String)m_stack.peek()).equals(PARAMETER)) {
			String name = attributes.getValue(NAME);
			String type = attributes.getValue(TYPE);
			
			ResultSetDrill drill = getDrill(drillCount);
			
			drill.addDrillParameters(name, type);
		}
		
	} // end of startElement()
	
	/**
	 * For <value>12</value> with no attributes, the presentation text becomes "12", and at the end
	 * of the value the empty raw buffer falls back to it.
	 */
	private void appendValue(String data){
		
		if (!isPresentationValue) {
			
			presentationValue.append(data);
			oldReport = true;
		}
	}
	
	private ResultSetDrill getDrill(int drillPos) {
		
		// The position is turned into a string so drill elements and drillthrough elements share
		// one key space.
		return getDrill(String.valueOf(drillPos));
	}
	
	/**
	 * A missing entry is created and stored, so the lookup never returns null.
	 */
	private ResultSetDrill getDrill(String drillPos) {
		
		ResultSetDrill drill = null;
		
		if (drills.containsKey(drillPos)) {
			drill = (ResultSetDrill)drills.get(drillPos);
			
		} else {
			drill = new ResultSetDrill();
			drills.put(drillPos, drill);
		}
		
		return drill;
	}

} // end Handler
