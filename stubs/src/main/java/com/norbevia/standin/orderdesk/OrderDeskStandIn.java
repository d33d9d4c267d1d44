// Stand-in for an outside SOAP service that web service tasks call: the order desk of the examples.
package com.norbevia.standin.orderdesk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A small SOAP service on loopback for web service tasks to call: GET answers its WSDL, POST calls
 * its one operation addNote(orderId int, note string) -> noteCount int (document/literal, wrapped).
 * A blank note gets a SOAP fault. Every call is kept and logged.
 * <p>
 * The README starts it with {@code main} (port 9301, or the port given); tests start it on a free
 * port and read the calls it received.
 */
public class OrderDeskStandIn
{
    static final String NS = "urn:example:orderDesk";

    private final HttpServer server;
    private final List<String> calls = new ArrayList<String>();

    /** Starts serving on 127.0.0.1 at the port (0: any free one). */
    public OrderDeskStandIn(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The address of its WSDL. */
    public String wsdlUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/orderDesk?wsdl";
    }

    /** The calls received, in order, as "orderId:note" (faulted ones included). */
    public synchronized List<String> calls()
    {
        return new ArrayList<String>(calls);
    }

    public void stop()
    {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        String reply;
        int status = 200;
        if ("GET".equals(exchange.getRequestMethod()))
        {
            // Every GET gets the WSDL, whatever its path or query, even without ?wsdl.
            reply = wsdl(server.getAddress().getPort());
        }
        else
        {
            String orderId;
            String note;
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
                // The orderId is kept as raw text and never parsed, so a value that is not the
                // xs:int the WSDL declares is still accepted.
                orderId = request.getElementsByTagNameNS("*", "orderId").item(0).getTextContent();
                note = request.getElementsByTagNameNS("*", "note").item(0).getTextContent();
            }
            catch (Exception e)
            {
                // A body that does not parse, or that lacks orderId or note, is still recorded as
                // "null:null" and answered with the blank-note fault.
                orderId = null;
                note = null;
            }
            int count;
            synchronized (this)
            {
                calls.add(orderId + ":" + note);
                count = calls.size();
            }
            System.err.println("Order desk: call " + count + ": addNote(orderId=" + orderId + ", note=" + note + ")");
            if (note == null || note.trim().length() == 0)
            {
                status = 500;
                reply = envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>A note for order "
                        + orderId + " needs text.</faultstring></soapenv:Fault>");
            }
            else
            {
                // The noteCount is the count of all calls so far, for any order and including
                // faulted ones. For example, a first call that faults followed by a good one
                // answers 2.
                reply = envelope("<d:addNoteResponse xmlns:d='" + NS + "'><noteCount>" + count + "</noteCount></d:addNoteResponse>");
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String envelope(String body)
    {
        return "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>";
    }

    private static String wsdl(int port)
    {
        return "<wsdl:definitions xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
                + " xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:tns='" + NS + "' targetNamespace='" + NS + "'>"
                + "<wsdl:types><xs:schema targetNamespace='" + NS + "'>"
                + "<xs:element name='addNote'><xs:complexType><xs:sequence><xs:element name='orderId' type='xs:int'/>"
                + "<xs:element name='note' type='xs:string'/></xs:sequence></xs:complexType></xs:element>"
                + "<xs:element name='addNoteResponse'><xs:complexType><xs:sequence><xs:element name='noteCount' type='xs:int'/>"
                + "</xs:sequence></xs:complexType></xs:element></xs:schema></wsdl:types>"
                + "<wsdl:message name='addNoteRequest'><wsdl:part name='parameters' element='tns:addNote'/></wsdl:message>"
                + "<wsdl:message name='addNoteResponse'><wsdl:part name='parameters' element='tns:addNoteResponse'/></wsdl:message>"
                + "<wsdl:portType name='OrderDeskPortType'><wsdl:operation name='addNote'><wsdl:input message='tns:addNoteRequest'/>"
                + "<wsdl:output message='tns:addNoteResponse'/></wsdl:operation></wsdl:portType>"
                + "<wsdl:binding name='OrderDeskBinding' type='tns:OrderDeskPortType'>"
                + "<soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
                + "<wsdl:operation name='addNote'><soap:operation soapAction='" + NS + "#addNote'/>"
                + "<wsdl:input><soap:body use='literal'/></wsdl:input><wsdl:output><soap:body use='literal'/></wsdl:output>"
                + "</wsdl:operation></wsdl:binding>"
                + "<wsdl:service name='OrderDesk'><wsdl:port name='OrderDeskPort' binding='tns:OrderDeskBinding'>"
                + "<soap:address location='http://127.0.0.1:" + port + "/orderDesk'/></wsdl:port></wsdl:service>"
                + "</wsdl:definitions>";
    }

    /** Serves at the port given (default 9301) until stopped. */
    public static void main(String[] args) throws IOException
    {
        OrderDeskStandIn service = new OrderDeskStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9301);
        System.err.println("Order desk SOAP service: WSDL at " + service.wsdlUrl());
    }
}
