// Stand-in for the platform's AxisUtils: Axis 1.4 helpers (bibus values to XML, biBusHeader on a client stub).
package com.norbevia.jsmcommon.soap.util;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.MessageContext;
import org.apache.axis.client.Stub;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingDelegate;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.server.AxisServer;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;

/**
 * Axis helpers. Values are written with the type mapping of the Axis message context in
 * progress (the service's WSDD mappings); outside a call, with an engine that maps Java beans
 * on demand.
 */
public class AxisUtils
{
    public static final String BIBUS_NS = "http://developer.norbevia.com/schemas/bibus/3/";

    private static final AxisUtils INSTANCE = new AxisUtils();

    private AxisServer standaloneEngine;

    public static AxisUtils getInstance()
    {
        return INSTANCE;
    }

    /**
     * Makes the header the stub's biBusHeader SOAP header (in place of one it had).
     */
    public static void setHeader(Stub stub, BiBusHeader header) throws ServiceException
    {
        SOAPHeaderElement[] headers = stub.getHeaders();
        stub.clearHeaders();
        for (int i = 0; i < headers.length; i++)
        {
            if (!("biBusHeader".equals(headers[i].getName()) && BIBUS_NS.equals(headers[i].getNamespaceURI())))
            {
                stub.setHeader(headers[i]);
            }
        }
        stub.setHeader(new SOAPHeaderElement(BIBUS_NS, "biBusHeader", header));
    }

    /**
     * @return the options as an XML element of the given name
     */
    public String serialize(Option[] options, QName name)
    {
        return serializeValue(options, name);
    }

    /**
     * @return the parameter values as an XML element of the given name
     */
    public String serialize(ParameterValue[] parameters, QName name)
    {
        return serializeValue(parameters, name);
    }

    /**
     * Adds each detail to the element as a {@code details} child element.
     */
    public void addElements(Element element, AsynchDetail[] details)
    {
        if (details == null)
        {
            return;
        }
        for (int i = 0; i < details.length; i++)
        {
            String xml = serializeValue(details[i], new QName("details"));
            try
            {
                Document document = DocumentHelper.parseText(xml);
                element.add(document.getRootElement().detach());
            }
            catch (DocumentException e)
            {
                throw new IllegalStateException("Axis wrote a detail that is not XML: " + xml, e);
            }
        }
    }

    private String serializeValue(Object value, QName name)
    {
        MessageContext context = MessageContext.getCurrentContext();
        if (context == null)
        {
            context = new MessageContext(getStandaloneEngine());
            // no service mappings here: Java beans are mapped as they come
            TypeMapping mapping = context.getTypeMapping();
            if (mapping instanceof TypeMappingDelegate)
            {
                ((TypeMappingDelegate) mapping).setDoAutoTypes(true);
            }
        }
        StringWriter out = new StringWriter();
        SerializationContext serializer = new SerializationContext(out, context);
        serializer.setPretty(false);
        serializer.setSendDecl(false);
        serializer.setDoMultiRefs(false);
        try
        {
            serializer.serialize(name, null, value);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Axis cannot write " + value.getClass().getName() + ": " + e.getMessage(), e);
        }
        return out.toString();
    }

    private synchronized AxisServer getStandaloneEngine()
    {
        if (standaloneEngine == null)
        {
            standaloneEngine = new AxisServer(new SimpleProvider());
        }
        return standaloneEngine;
    }
}
