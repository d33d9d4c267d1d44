// Stand-in for the dispatcher's (pogo) Fault: a SOAP fault a handler answers instead of a response.
package com.norbevia.pogo.pdk;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * A server fault with a fault string. {@link #toEnvelope()} gives it as a SOAP 1.1 fault envelope.
 */
public class Fault
{
    private final String faultString;

    public Fault(String faultString)
    {
        this.faultString = faultString;
    }

    public String getFaultString()
    {
        return faultString;
    }

    public BIBusEnvelope toEnvelope()
    {
        BIBusEnvelope envelope = new BIBusEnvelope();
        Element body = envelope.getBody();
        Element fault = body.addElement(new QName("Fault", body.getNamespace()));
        fault.addElement("faultcode").setText(body.getNamespacePrefix() + ":Server");
        fault.addElement("faultstring").setText(faultString == null ? "" : faultString);
        return envelope;
    }
}
