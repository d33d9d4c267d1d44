// Stand-in for the platform's jsmcommon DOM parser wrapper (XMLParser).
package com.norbevia.jsmcommon.util;

import java.io.IOException;
import java.io.Reader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML text into a namespace-aware W3C DOM document (JAXP). External entities and
 * external DTDs are not loaded.
 */
public class XMLParser {

    private final Reader m_reader;
    private final DocumentBuilder m_builder;

    /**
     * @param reader the XML text; it is read by {@link #parse()}
     */
    public XMLParser(Reader reader) throws ParserConfigurationException {
        m_reader = reader;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        m_builder = factory.newDocumentBuilder();
    }

    /**
     * @return the parsed document
     */
    public Document parse() throws IOException, ParserConfigurationException, SAXException {
        return m_builder.parse(new InputSource(m_reader));
    }
}
