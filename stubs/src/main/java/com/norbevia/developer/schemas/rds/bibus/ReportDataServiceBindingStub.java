// Stand-in for the report data service's Axis stub at an address where no report data service is served.
package com.norbevia.developer.schemas.rds.bibus;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;

import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetOutputRequest;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetOutputResponse;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetReportDataRequest;

/**
 * The port at an address no report data service stand-in serves (see
 * {@link ReportDataServiceLocator#register}): every call answers with a fault saying so.
 */
public class ReportDataServiceBindingStub extends Stub implements ReportDataServicePort {

    public ReportDataServiceBindingStub(URL address) {
        cachedEndpoint = address;
    }

    public GetOutputResponse getReportData(GetReportDataRequest request) throws RemoteException {
        throw noService();
    }

    public GetOutputResponse getOutput(GetOutputRequest request) throws RemoteException {
        throw noService();
    }

    private AxisFault noService() {
        return new AxisFault("no report data service at " + cachedEndpoint);
    }
}
