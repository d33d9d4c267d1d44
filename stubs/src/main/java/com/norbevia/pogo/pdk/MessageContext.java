// Stand-in for the dispatcher's (pogo) MessageContext: one request's envelopes and properties.
package com.norbevia.pogo.pdk;

import java.util.HashMap;
import java.util.Map;

/**
 * What the dispatcher and a handler share about one request: named properties, among them the
 * request envelope ({@link #REQUEST_ENVELOPE}) and the response envelope ({@link #RESPONSE_ENVELOPE}),
 * both {@link BIBusEnvelope}s.
 */
public class MessageContext
{
    /** The request's envelope, set by the dispatcher. */
    public static final String REQUEST_ENVELOPE = "request.envelope";

    /** The envelope to send back, set by the handler (a fault envelope after {@link #setFault}). */
    public static final String RESPONSE_ENVELOPE = "response.envelope";

    private final Map<String, Object> properties = new HashMap<String, Object>();
    private Fault fault;

    public MessageContext()
    {
    }

    /**
     * A new context holding the same properties as another (not its fault).
     */
    public MessageContext(MessageContext other)
    {
        synchronized (other)
        {
            properties.putAll(other.properties);
        }
    }

    public synchronized Object getProperty(String name)
    {
        return properties.get(name);
    }

    /**
     * Sets a property; a null value removes it.
     */
    public synchronized void setProperty(String name, Object value)
    {
        if (value == null)
        {
            properties.remove(name);
        }
        else
        {
            properties.put(name, value);
        }
    }

    /**
     * Answers the request with a fault: the response envelope becomes the fault's envelope.
     */
    public synchronized void setFault(Fault fault)
    {
        this.fault = fault;
        setProperty(RESPONSE_ENVELOPE, fault == null ? null : fault.toEnvelope());
    }

    public synchronized Fault getFault()
    {
        return fault;
    }
}
