// Stand-in for the report data service's Axis service locator.
package com.norbevia.developer.schemas.rds.bibus;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.rpc.ServiceException;

/**
 * Hands out ports of the report data service at a dispatcher address. A report data service
 * stand-in registers a {@link PortFactory} for the address it serves; at any other address the
 * port is a {@link ReportDataServiceBindingStub} that faults on every call.
 */
public class ReportDataServiceLocator {

    /** Makes the ports (Axis stubs) of the service at one address. */
    public interface PortFactory {
        ReportDataServicePort createPort(URL address);
    }

    private static final Map<String, PortFactory> SERVED = new ConcurrentHashMap<String, PortFactory>();

    public ReportDataServiceLocator() {
    }

    /** Makes the factory the source of the ports at the address, in place of any earlier one. */
    public static void register(URL address, PortFactory factory) {
        SERVED.put(address.toExternalForm(), factory);
    }

    /** A port of the report data service at the address. */
    public ReportDataServicePort getReportDataServiceBinding(URL address) throws ServiceException {
        if (address == null) {
            throw new ServiceException("No address was given for the report data service.");
        }
        PortFactory factory = SERVED.get(address.toExternalForm());
        return factory == null ? new ReportDataServiceBindingStub(address) : factory.createPort(address);
    }
}
