package com.norbevia.asv.resultset;

import com.norbevia.asv.ASVCategory;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns a raw XML stream into a ResultSetXML tagged with the request locale.
 */
public class ResultSetParser
{
	// Private variables
	//------------------
	private Locale m_locale;

	/**
	 * Constructor
   */
  public ResultSetParser(Locale request_locale)
	{
		m_locale = request_locale;
	}

	/**
	 * Parse the raw XML into a result set document
	 */
	public ResultSetXML parse(InputStream xml_data_stream)
	{
		// Create the target Result Set
		ResultSetXML rs = new ResultSetXML(m_locale);

    // Parse and configuration failures are logged and never rethrown. The caller still gets the
    // result set, holding whatever the handler filled in before the failure, which may be nothing.
    try
    {
			// Create the factory, parser and handler
			//  - the handle parses and updates the results set
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Parameter entities are switched off as well, because they can pull in external DTD
			// content even when general entities are off.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			InputSource input_source = new InputSource(xml_data_stream);
			SAXParser parser = factory.newSAXParser();
			DefaultHandler handler = new Handler(rs);
				
	   	// Create a SAX parser and have it process the server response
			parser.parse(input_source, handler);
		}
		catch(FactoryConfigurationError e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, e);
		}
		catch(ParserConfigurationException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, e);
		}
		catch(SAXException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, e);
		}
		catch(IOException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, e);
			// Only I/O failures also print a stack trace, in addition to the log entry.
			e.printStackTrace();
		}

		// Return the result set XML document
		return rs;
	}
}
