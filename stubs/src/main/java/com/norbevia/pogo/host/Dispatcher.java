// Stand-in for the platform's dispatcher: hosts ASVHandler and serves its SOAP requests over HTTP on loopback.
package com.norbevia.pogo.host;

import com.norbevia.asv.service.ASVHandler;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoEngine;
import com.norbevia.standin.cm.ContentManagerStandIn;
import com.norbevia.standin.delivery.DeliveryStandIn;
import com.norbevia.standin.hts.HumanTaskStandIn;
import com.norbevia.standin.rds.ReportDataStandIn;
import com.norbevia.standin.reports.ReportStandIn;
import com.norbevia.standin.reports.RunEvents;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Does the dispatcher's part and no more: reads the settings, composes, configures, initializes and
 * starts the handler, then serves each POSTed SOAP envelope on 127.0.0.1 at the port the settings
 * name. A request the handler wants to run asynchronously goes to its async service; any other is
 * invoked directly. The response envelope, or the fault, is written back.
 */
public class Dispatcher
{
    private final ASVHandler handler = new ASVHandler();
    private HttpServer server;

    /** Starts the handler and the HTTP server; a port of 0 takes any free port. */
    public void start(ICCLConfiguration settings) throws Exception
    {
        settings.init();
        ReportDataStandIn.register(settings);
        ReportStandIn.register(settings);
        DeliveryStandIn.register();
        HumanTaskStandIn.start();
        ContentManagerStandIn.register(settings);
        PogoEngine engine = new PogoEngine();
        engine.getHandlerPool().add("agentService", handler);
        handler.compose_impl(engine);
        handler.configure(new Configuration(settings));
        handler.initialize();
        handler.start();

        int port = Integer.parseInt(settings.getProperty("port").trim());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.createContext("/content", ContentManagerStandIn::view);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The handler this dispatcher hosts. */
    public ASVHandler getHandler()
    {
        return handler;
    }

    /** The port the server listens on. */
    public int getPort()
    {
        return server.getAddress().getPort();
    }

    /** Stops serving, then stops and disposes of the handler. */
    public void stop()
    {
        server.stop(0);
        handler.stop();
        handler.dispose();
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        String response;
        int status;
        try
        {
            if (!"POST".equals(exchange.getRequestMethod()))
            {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            BIBusEnvelope request = new BIBusEnvelope(new InputStreamReader(exchange.getRequestBody(), "UTF-8"));
            BIBusEnvelope reply;
            if (HumanTaskStandIn.isAddressedTo(exchange.getRequestHeaders().getFirst("SOAPAction"), request))
            {
                reply = HumanTaskStandIn.current().serve(request);
            }
            else
            {
                RunEvents.open(request);
                MessageContext context = new MessageContext();
                context.setProperty(MessageContext.REQUEST_ENVELOPE, request);
                AsyncService async = handler.getAsyncRequest(context);
                if (async != null)
                {
                    async.execute();
                }
                else
                {
                    handler.invokeImpl(context);
                }
                reply = (BIBusEnvelope) context.getProperty(MessageContext.RESPONSE_ENVELOPE);
            }
            if (reply == null)
            {
                reply = new Fault("The handler gave no response.").toEnvelope();
            }
            response = reply.toString();
            status = reply.getFaultString() == null ? 200 : 500;
        }
        catch (Exception e)
        {
            response = new Fault(String.valueOf(e.getMessage())).toEnvelope().toString();
            status = 500;
        }
        byte[] bytes = response.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Starts the dispatcher with the settings file named by -Dasv.settings and serves until stopped. */
    public static void main(String[] args) throws Exception
    {
        final Dispatcher dispatcher = new Dispatcher();
        dispatcher.start(CCLConfigurationFactory.createConfiguration());
        Runtime.getRuntime().addShutdownHook(new Thread(dispatcher::stop));
        System.err.println("Agent service listening on http://127.0.0.1:" + dispatcher.getPort() + "/");
    }
}
