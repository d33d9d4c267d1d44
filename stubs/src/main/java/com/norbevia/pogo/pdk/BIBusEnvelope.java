// Stand-in for the dispatcher's (pogo) BIBusEnvelope: one SOAP 1.1 envelope (request or response) as XML.
package com.norbevia.pogo.pdk;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * A SOAP 1.1 envelope held as a dom4j document. The header and body elements are live: what is
 * added to them is part of the envelope. {@link #toString()} gives the envelope as XML text.
 */
public class BIBusEnvelope
{
    public static final String SOAP_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final Namespace SOAP_ENV = Namespace.get("soapenv", SOAP_ENV_NS);

    private final Document document;

    /**
     * An empty envelope: a header and an empty body.
     */
    public BIBusEnvelope()
    {
        document = DocumentHelper.createDocument();
        Element envelope = document.addElement(new QName("Envelope", SOAP_ENV));
        envelope.addElement(new QName("Header", SOAP_ENV));
        envelope.addElement(new QName("Body", SOAP_ENV));
    }

    /**
     * Reads an envelope from its XML text.
     *
     * @throws SOAPException when the text is not XML or its root is not a SOAP 1.1 Envelope
     */
    public BIBusEnvelope(Reader reader) throws SOAPException
    {
        SAXReader saxReader = new SAXReader();
        try
        {
            // an envelope has no DTD; refusing one keeps external entities out
            saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (Exception e)
        {
            saxReader.setIncludeExternalDTDDeclarations(false);
        }
        try
        {
            document = saxReader.read(reader);
        }
        catch (DocumentException e)
        {
            throw new SOAPException("The message is not a readable XML document: " + e.getMessage(), e);
        }
        Element root = document.getRootElement();
        if (!"Envelope".equals(root.getName()) || !SOAP_ENV_NS.equals(root.getNamespaceURI()))
        {
            throw new SOAPException("The message is not a SOAP 1.1 envelope: its root element is "
                    + root.getQualifiedName());
        }
    }

    /**
     * @return the SOAP Header element, added to the envelope if it had none
     */
    public Element getHeader()
    {
        Element envelope = document.getRootElement();
        Element header = envelope.element(new QName("Header", SOAP_ENV));
        if (header == null)
        {
            header = DocumentHelper.createElement(new QName("Header", SOAP_ENV));
            // the header comes before the body
            List content = envelope.elements();
            content.add(0, header);
        }
        return header;
    }

    /**
     * @return the SOAP Body element, added to the envelope if it had none
     */
    public Element getBody()
    {
        Element envelope = document.getRootElement();
        Element body = envelope.element(new QName("Body", SOAP_ENV));
        if (body == null)
        {
            body = envelope.addElement(new QName("Body", SOAP_ENV));
        }
        return body;
    }

    public Document getAsDocument()
    {
        return document;
    }

    /**
     * @return the faultstring of the body's Fault, or null when the envelope holds no fault
     */
    public String getFaultString()
    {
        Element fault = getBody().element(new QName("Fault", SOAP_ENV));
        if (fault == null)
        {
            return null;
        }
        Element faultString = fault.element("faultstring");
        return faultString == null ? "" : faultString.getText();
    }

    /**
     * @return the envelope as XML text (UTF-8 declaration, not indented)
     */
    public String toString()
    {
        StringWriter out = new StringWriter();
        try
        {
            XMLWriter writer = new XMLWriter(out, OutputFormat.createCompactFormat());
            writer.write(document);
            writer.flush();
        }
        catch (IOException e)
        {
            // a StringWriter does not fail
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
