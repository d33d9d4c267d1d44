/*
 * Runs a SAX parse of an XHTML character stream and pushes the events into a handler supplied by
 * the caller, which builds whatever result it keeps. The reader and handler are fixed at
 * construction, and parse drives them in one pass. Checked parser failures reach the caller as
 * unchecked exceptions.
 */
package com.norbevia.asv.xhtml;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XHTML
{
  private Reader m_XHTML;
  private DefaultHandler m_handler = null;

  public XHTML(Reader XHTML_source, DefaultHandler handler)
  {
    m_XHTML = XHTML_source;
    m_handler = handler;
  }

  public void parse()
  {
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // The InputSource wraps a Reader, so the document arrives as characters that are already
      // decoded and no byte-encoding detection applies.
      InputSource input_source = new InputSource(m_XHTML);

      // A configuration, parse or read error is thrown on to the caller, so partial handler
      // content is never taken for a complete parse.
      SAXParser parser = factory.newSAXParser();
      parser.parse(input_source,m_handler);
    }
    catch(FactoryConfigurationError fce)
    {
      throw fce;
    }
    catch(ParserConfigurationException pce)
    {
      // ParserConfigurationException means the factory could not build a parser with these
      // features, so it is reported as IllegalStateException.
      throw new IllegalStateException(pce);
    }
    catch(SAXException se)
    {
      // Malformed markup, or a SAXException raised by the handler, surfaces as
      // IllegalArgumentException with the original exception as its cause.
      throw new IllegalArgumentException(se);
    }
    catch(IOException io)
    {
      throw new UncheckedIOException(io);
    }
  }
}
