// Stand-in for the platform's ServiceImplBase: what a SOAP service implementation running in Axis gets from the platform.
package com.norbevia.jsmcommon.soap.service;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * Base of a service implementation that Axis calls: the request's biBusHeader, sign-in, the
 * object kept for the request's asynchronous conversation, and faults.
 */
public abstract class ServiceImplBase
{
    /** Namespace of the bibus types and of the biBusHeader SOAP header. */
    public static final String BIBUS_NS = "http://developer.norbevia.com/schemas/bibus/3/";

    public static final String BIBUS_HEADER = "biBusHeader";

    /** Prefix of the setting that makes {@link #debugWait(String)} sleep. */
    public static final String DEBUG_WAIT_PREFIX = "debugWait.";

    private static final Authenticator AUTHENTICATOR = new Authenticator();

    /**
     * Reads the biBusHeader SOAP header of the request Axis is serving, deserialized with the
     * engine's type mapping for {@link BiBusHeader}.
     *
     * @throws AxisFault when the request has no biBusHeader or it cannot be read
     */
    public BiBusHeader extractBiBusHeader() throws AxisFault
    {
        MessageContext context = currentContext();
        SOAPEnvelope envelope = context.getRequestMessage().getSOAPEnvelope();
        SOAPHeaderElement header = envelope.getHeaderByName(BIBUS_NS, BIBUS_HEADER);
        if (header == null)
        {
            throw new AxisFault("Client.NoBiBusHeader", "The request has no " + BIBUS_HEADER + " SOAP header",
                    null, null);
        }
        header.setProcessed(true);
        try
        {
            return (BiBusHeader) header.getObjectValue(BiBusHeader.class);
        }
        catch (Exception e)
        {
            throw AxisFault.makeFault(e);
        }
    }

    /**
     * Signs the request in with its headers.
     */
    public void authenticate(JobBiBusHeaders headers) throws AxisFault
    {
        try
        {
            getAuthenticator().logon(headers);
        }
        catch (EMFSecurityException e)
        {
            throw AxisFault.makeFault(e);
        }
        catch (SDKClientException e)
        {
            throw AxisFault.makeFault(e);
        }
    }

    public Authenticator getAuthenticator()
    {
        return AUTHENTICATOR;
    }

    /**
     * @return the user the transport signed the request in as, or null
     */
    public String getSessionUser()
    {
        MessageContext context = MessageContext.getCurrentContext();
        return context == null ? null : context.getUsername();
    }

    /**
     * Keeps an object for the asynchronous conversation of the current request (a later cancel
     * or wait of the same conversation gets it back). Without a conversation nothing is kept.
     */
    public void setContextObject(Object contextObject)
    {
        Conversation conversation = currentConversation();
        if (conversation != null)
        {
            conversation.setContextObject(contextObject);
        }
    }

    /**
     * @return the object kept for the current request's conversation, or null
     */
    public Object getContextObject()
    {
        Conversation conversation = currentConversation();
        return conversation == null ? null : conversation.getContextObject();
    }

    /**
     * Test hook: sleeps the seconds the setting {@code debugWait.<key>} names; without that
     * setting it returns at once.
     */
    public void debugWait(String key)
    {
        int seconds = CRNProperties.getInstance().getIntProperty(DEBUG_WAIT_PREFIX + key, 0);
        if (seconds > 0)
        {
            try
            {
                Thread.sleep(seconds * 1000L);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void throwUnsupportedOperation() throws AxisFault
    {
        MessageContext context = MessageContext.getCurrentContext();
        String operation = context == null || context.getOperation() == null ? "" : context.getOperation().getName();
        throw new AxisFault("Server.UnsupportedOperation", "The operation " + operation
                + " is not supported by this service", null, null);
    }

    /**
     * Throws a server fault whose fault string is the exception's localized message. An
     * {@link com.norbevia.jsmcommon.api.APIException} is one of these and comes here too.
     */
    public void throwAxisFault(LocalizableException e) throws AxisFault
    {
        String message = e.getLocalizedMessage();
        AxisFault fault = new AxisFault(message, e);
        // the fault string is the message alone, without the nested exception's text
        fault.setFaultString(message);
        throw fault;
    }

    private static MessageContext currentContext() throws AxisFault
    {
        MessageContext context = MessageContext.getCurrentContext();
        if (context == null)
        {
            throw new AxisFault("The service is not called through Axis: no current message context");
        }
        return context;
    }

    private static Conversation currentConversation()
    {
        MessageContext context = MessageContext.getCurrentContext();
        return context == null ? null : Conversation.find((String) context.getProperty(Conversation.ID));
    }
}
