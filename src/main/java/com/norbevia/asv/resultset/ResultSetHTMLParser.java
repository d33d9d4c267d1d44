package com.norbevia.asv.resultset;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Locale;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an HTML document into an in memory result set.
 * 
 */
public class ResultSetHTMLParser {

	/**
	 * Locale for automatic formatting in the result set.
	 */
	private Locale m_locale;

	/**
	 * Create an HTML parser.
	 * 
	 * @param locale
	 *            locale for parsing numbers, dates, etc.
	 */
	public ResultSetHTMLParser(Locale locale) {
		m_locale = locale;
	}

	/**
	 * Parse an HTML document into a result set.
	 * 
	 * @param xml_data_stream
	 *            an input stream that can be parsed into a result set.
	 * 
	 * @return a result set from the parsed HTML input.
	 */
	public ResultSetHTML parse(InputStream xml_data_stream) {

		ResultSetHTML rs = new ResultSetHTML(m_locale);

		try {

			// Features are set on the factory before newSAXParser, because they only apply to
			// parsers created afterwards.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities or DTDs
			setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			InputSource input_source = new InputSource(xml_data_stream);
			SAXParser parser = factory.newSAXParser();
			DefaultHandler handler = new AHandler(rs);
			// Every exception below is thrown on to the caller, so a truncated parse is never
			// returned as a complete one.
			parser.parse(input_source, handler);

		}
		catch (FactoryConfigurationError foe) {
			throw foe;
		}
		catch (ParserConfigurationException pce) {
			throw new IllegalStateException(pce);
		}
		catch (SAXException se) {
			throw new IllegalArgumentException(se);
		}
		catch (IOException ie) {
			throw new UncheckedIOException(ie);
		}

		return rs;
	}

	private static void setFeature(SAXParserFactory factory, String name, boolean value) {
		try {
			// A parser that rejects a feature keeps its own default for it, and parsing goes on.
			factory.setFeature(name, value);
		}
		catch (ParserConfigurationException | SAXException e) {
			// Feature not supported by this parser
		}
	}

}
