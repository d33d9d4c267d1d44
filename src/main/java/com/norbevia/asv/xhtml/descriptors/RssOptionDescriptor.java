/*
 * Reads an RSS delivery option array into display values: an HTML-ready headline, description and
 * screen tip, a target search path, an item URI and create and delete flags. The constructor runs
 * process once, and the getters return the stored results. Only the three text options pass
 * through buildHTML, which encodes each line and joins the lines with <br/>.
 */
package com.norbevia.asv.xhtml.descriptors;

import com.norbevia.asv.formatters.HTMLEncodeFormatter;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.RssOption;
import com.norbevia.developer.schemas.bibus._3.RssOptionAnyURI;
import com.norbevia.developer.schemas.bibus._3.RssOptionEnum;
import com.norbevia.developer.schemas.bibus._3.RssOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.RssOptionString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class RssOptionDescriptor
{
	private String m_headline;
	private String m_description;
	private String m_screenTip;
	private String m_target;
	private String m_URI;
	/**
	 * Each flag starts false and is set true only when its option appears; the option's value is
	 * not read.
	 */
	private boolean m_delete = false;
	private boolean m_create = false;
		
	public RssOptionDescriptor(Option []options)
	{
		process(options);
	}
	
	/**
	 * @return the m_description
	 */
	
	public String getDescription() {
		return m_description;
	}
	
	/**
	 * @return the m_headline
	 */
	
	public String getHeadline() {
		return m_headline;
	}
	
	/**
	 * @return the m_target
	 */
	
	public String getTarget() {
		return m_target;
	}

	/**
	 * @return the m_URI
	 */
	
	public String getURI() {
		return m_URI;
	}

	/**
	 * @return the m_screenTip
	 */
	
	public String getScreenTip() {
		return m_screenTip;
	}

	public boolean isDelete() {
		return m_delete;
	}
	
	public boolean isCreate() {
		return m_create;
	}
	
	/**
	 * Non-RssOption entries are skipped, and the option name decides which subclass the entry is
	 * cast to. A repeated option keeps the last value. Target and URI are stored as received,
	 * without HTML encoding.
	 */
	private void process(Option[] options) 
	{
		for (int i = 0 ; i < options.length; i++) {
			if (options[i] instanceof RssOption) {
				RssOption rssOption = (RssOption)options[i];
				if(rssOption.getName().equals(RssOptionEnum.itemDescription)) {
					m_description = buildHTML(((RssOptionString)rssOption).getValue());
				}
				else if(rssOption.getName().equals(RssOptionEnum.itemName)) {
					m_headline = buildHTML(((RssOptionString)rssOption).getValue());
				}
				else if(rssOption.getName().equals(RssOptionEnum.itemScreenTip)) {
					m_screenTip = buildHTML(((RssOptionString)rssOption).getValue());
				}
				else if(rssOption.getName().equals(RssOptionEnum.itemTarget)) {
					m_target = ((RssOptionSearchPathSingleObject)rssOption).getValue().get_value();
				}
				else if(rssOption.getName().equals(RssOptionEnum.itemURI)) {
					m_URI = ((RssOptionAnyURI)rssOption).getValue();
				}
				else if(rssOption.getName().equals(RssOptionEnum.deleteItem)) {
					m_delete = true;
				}
				else if(rssOption.getName().equals(RssOptionEnum.createItem)) {
					m_create = true;
				}
			}
		}
	}
		
	/**
	 * Splits the text with readLine, which treats \n, \r and \r\n as line ends. Each line is
	 * encoded with HTMLEncodeFormatter, and <br/> is appended after every line, including the
	 * last. Plain text "a\nb" gives "a<br/>b<br/>", and "" gives "". The buffer's initial capacity
	 * is the input length, which only sizes it.
	 */
	private String buildHTML(String txt) 
	{
		StringBuffer buffer = new StringBuffer(txt.length());
		StringReader string_reader = new StringReader(txt);
		BufferedReader line_reader = new BufferedReader(string_reader);
		HTMLEncodeFormatter formatter = new HTMLEncodeFormatter();
		
		String line = null;
		
		try {
			while((line = line_reader.readLine()) != null) {
				buffer.append(formatter.format(line));
				buffer.append("<br/>"); //$NON-NLS-1$
			}
		} catch (IOException e) {/*ignored*/}
			
		return buffer.toString();
	}
	
}
