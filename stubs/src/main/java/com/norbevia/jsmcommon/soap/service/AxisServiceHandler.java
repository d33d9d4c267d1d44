// Stand-in for the platform's AxisServiceHandler: runs a dispatcher request through an Apache Axis 1.4 server engine.
package com.norbevia.jsmcommon.soap.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;

import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;
import com.norbevia.pogo.pdk.SOAPException;

/**
 * Serves the request envelope of a pogo message context with an Axis server engine deployed from
 * the WSDD class-path resource the service configuration names ({@code wsdd.file}), calling the
 * service it names ({@code service.name}). The response envelope, or the fault envelope, is left
 * in the context as {@link MessageContext#RESPONSE_ENVELOPE}. One engine is kept per WSDD resource.
 */
public class AxisServiceHandler implements IHandler
{
    public static final String WSDD_FILE = "wsdd.file";
    public static final String SERVICE_NAME = "service.name";

    private static final Map<String, AxisServer> ENGINES = new HashMap<String, AxisServer>();

    private final IServiceConfiguration configuration;
    private final MessageContext context;
    private boolean async;
    private AxisServer engine;
    private String serviceName;

    private AxisServiceHandler(IServiceConfiguration configuration, MessageContext context)
    {
        this.configuration = configuration;
        this.context = context;
    }

    public static IHandler getHandler(IServiceConfiguration configuration, MessageContext context)
    {
        return new AxisServiceHandler(configuration, context);
    }

    /**
     * When set, the request is served as part of its asynchronous conversation: the service
     * sees the conversation the context names (see {@link ServiceImplBase#getContextObject()}).
     */
    public void setAsAsync(boolean async)
    {
        this.async = async;
    }

    public void prepare() throws PogoException
    {
        if (!(context.getProperty(MessageContext.REQUEST_ENVELOPE) instanceof BIBusEnvelope))
        {
            throw new PogoException("The message context holds no request envelope");
        }
        engine = getEngine((String) configuration.getProperty(WSDD_FILE));
        serviceName = (String) configuration.getProperty(SERVICE_NAME);
    }

    public void execute() throws PogoException
    {
        if (engine == null)
        {
            prepare();
        }
        BIBusEnvelope request = (BIBusEnvelope) context.getProperty(MessageContext.REQUEST_ENVELOPE);

        org.apache.axis.MessageContext axisContext = new org.apache.axis.MessageContext(engine);
        axisContext.setRequestMessage(new Message(request.toString()));
        Object conversationId = context.getProperty(Conversation.ID);
        if (async && conversationId != null)
        {
            axisContext.setProperty(Conversation.ID, conversationId);
        }

        Message response;
        try
        {
            if (serviceName != null)
            {
                axisContext.setTargetService(serviceName);
            }
            engine.invoke(axisContext);
            response = axisContext.getResponseMessage();
        }
        catch (AxisFault fault)
        {
            response = new Message(fault);
        }
        catch (RuntimeException e)
        {
            // e.g. a service the engine cannot set up: answered as a server fault too
            response = new Message(AxisFault.makeFault(e));
        }

        BIBusEnvelope responseEnvelope;
        try
        {
            responseEnvelope = response == null ? new BIBusEnvelope()
                    : new BIBusEnvelope(new StringReader(response.getSOAPPartAsString()));
        }
        catch (AxisFault e)
        {
            throw new PogoException("The response could not be written: " + e.getFaultString(), e);
        }
        catch (SOAPException e)
        {
            throw new PogoException(e.getMessage(), e);
        }
        context.setProperty(MessageContext.RESPONSE_ENVELOPE, responseEnvelope);
    }

    /**
     * @return the engine deployed from the WSDD resource, made on first use and shared after
     */
    public static AxisServer getEngine(String wsddResource) throws PogoException
    {
        if (wsddResource == null)
        {
            throw new PogoException("The service configuration names no " + WSDD_FILE);
        }
        synchronized (ENGINES)
        {
            AxisServer server = ENGINES.get(wsddResource);
            if (server == null)
            {
                String name = wsddResource.startsWith("/") ? wsddResource.substring(1) : wsddResource;
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                InputStream in = loader == null ? null : loader.getResourceAsStream(name);
                if (in == null)
                {
                    in = AxisServiceHandler.class.getClassLoader().getResourceAsStream(name);
                }
                if (in == null)
                {
                    throw new PogoException("WSDD resource not found on the class path: " + wsddResource);
                }
                try
                {
                    server = new AxisServer(new FileProvider(in));
                }
                catch (RuntimeException e)
                {
                    throw new PogoException("The Axis engine could not be deployed from " + wsddResource
                            + ": " + e.getMessage(), e);
                }
                finally
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        // the deployment is read already
                    }
                }
                ENGINES.put(wsddResource, server);
            }
            return server;
        }
    }
}
