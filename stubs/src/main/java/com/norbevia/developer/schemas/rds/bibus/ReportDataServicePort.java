// Stand-in for the report data service's web-service port (Axis port interface).
package com.norbevia.developer.schemas.rds.bibus;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.ibm.www.xmlns.prod.cognos.rds.types._201310.CCSAuthenticationFault;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.CCSGeneralFault;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.CCSPromptFault;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetOutputRequest;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetOutputResponse;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetReportDataRequest;

/**
 * The report data service: reads the layout data of a report's saved output. The ports
 * {@link ReportDataServiceLocator} hands out are Axis stubs as well.
 */
public interface ReportDataServicePort extends Remote {

    /** Starts reading report data; a working session is polled with {@link #getOutput}. */
    GetOutputResponse getReportData(GetReportDataRequest request)
            throws RemoteException, CCSAuthenticationFault, CCSPromptFault, CCSGeneralFault;

    /** Polls the session of the request. */
    GetOutputResponse getOutput(GetOutputRequest request)
            throws RemoteException, CCSAuthenticationFault, CCSPromptFault, CCSGeneralFault;
}
