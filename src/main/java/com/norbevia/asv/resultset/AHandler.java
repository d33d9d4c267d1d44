/*
 * Builds HTML result-set objects from the SAX events of a document and hands each finished DA and
 * DR to the ResultSetHTML. It keeps a stack of open element names, and single fields hold the most
 * recently opened object of each kind. A DRI is attached to the current DR, and an OIMG or OHL
 * becomes the current DRI's HTML base. An OTI goes to an open OHL if there is one, and otherwise
 * becomes the DRI's base. Character data is kept only while an OTI is open.
 */
package com.norbevia.asv.resultset;

import com.norbevia.asv.resultset.html.DA;
import com.norbevia.asv.resultset.html.DR;
import com.norbevia.asv.resultset.html.DRI;
import com.norbevia.asv.resultset.html.OHL;
import com.norbevia.asv.resultset.html.OIMG;
import com.norbevia.asv.resultset.html.OTI;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class AHandler extends DefaultHandler {
	private Stack m_stack = new Stack();
	private DA m_da;
	private DR m_dr;
	private DRI m_dri;
	private OTI m_oti;
	private OIMG m_oimg;
	private OHL m_ohl;
	
	private ResultSetHTML m_resultSet;
	
	public AHandler(ResultSetHTML resultSet){
		m_resultSet = resultSet;
	}
	
	/**
	 * SAX may split one text node across several calls, so each chunk is appended to the OTI's
	 * value; text outside an OTI is dropped.
	 */
	public void characters(char[] ch, int start, int length){
		String data = new String(ch, start, length);
		if(m_oti != null){
			if(m_oti.getValue() != null)
				m_oti.setValue(m_oti.getValue()+data);
			else
				m_oti.setValue(data);
		}
	}
	
	public void endElement(String uri, String localName, String qName){
		// This pops the name pushed by startElement; SAX reports ends in nesting order, so the
		// name matches the element that is closing.
		String element_name = (String)m_stack.pop();
		if(element_name.equals("DA")){
			m_resultSet.addDA(m_da);
		}else if(element_name.equals("DR")){
			m_resultSet.addDR(m_dr);
		}else if(element_name.equals("OHL")){
			// Clearing the open OHL makes a later OTI attach to the current DRI instead of the
			// finished link.
			m_ohl = null;
		}else if(element_name.equals("OTI")){
			m_oti = null;
		}else if(element_name.equals("OIMG")){
			m_oimg = null;
		}
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes){
		// The name is pushed first, so each peek below reads the element that is just starting.
		m_stack.push(qName);		
		if(((String)m_stack.peek()).equals("DA")){
			DA da = new DA(attributes);
			m_da = da;			
		}else if(((String)m_stack.peek()).equals("DR")) {
			DR dr = new DR(attributes);
			m_dr = dr;
		}else if(((String)m_stack.peek()).equals("DRI")) {
			DRI dri = new DRI(attributes);
			m_dri = dri;
			// A DRI that appears before any DR is created but not attached.
			if(m_dr != null)
				m_dr.addDRI(m_dri);
		}else if(((String)m_stack.peek()).equals("OTI")){
			OTI oti = new OTI(attributes);
			m_oti = oti;
			// An OTI inside an open OHL becomes the link's text rather than the DRI's base.
			if(m_ohl != null){
				m_ohl.setOTI(m_oti);
			}else if(m_dri != null)
			m_dri.setHTMLBase(m_oti);
			
		}else if(((String)m_stack.peek()).equals("OIMG")){
			OIMG oimg = new OIMG(attributes);
			m_oimg = oimg;
			if(m_dri != null)
				m_dri.setHTMLBase(m_oimg);
		}else if(((String)m_stack.peek()).equals("OHL")){
			OHL ohl = new OHL(attributes);
			m_ohl = ohl;
			if(m_dri != null)
				m_dri.setHTMLBase(m_ohl);
		}
	}
}
