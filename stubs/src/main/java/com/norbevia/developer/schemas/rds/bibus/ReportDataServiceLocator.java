// Stand-in for the report data service's Axis service locator.
package com.norbevia.developer.schemas.rds.bibus;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Hands out ports of the report data service at a dispatcher address.
 */
public class ReportDataServiceLocator {

    public ReportDataServiceLocator() {
    }

    /** A port of the report data service at the address. */
    public ReportDataServicePort getReportDataServiceBinding(URL address) throws ServiceException {
        if (address == null) {
            throw new ServiceException("No address was given for the report data service.");
        }
        return new ReportDataServiceBindingStub(address);
    }
}
