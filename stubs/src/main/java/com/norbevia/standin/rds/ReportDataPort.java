// Stand-in for the report data service's Axis stub: the port the locator hands out at the address the stand-in serves.
package com.norbevia.standin.rds;

import java.net.URL;

import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;

import com.ibm.www.xmlns.prod.cognos.rds.types._201310.CCSGeneralFault;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetOutputRequest;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetOutputResponse;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetReportDataRequest;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.OutputType;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.SessionType;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.SessionTypeStatus;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.developer.schemas.rds.bibus.ReportDataServicePort;
import com.norbevia.jsmcommon.soap.util.AxisUtils;
import com.norbevia.jsmcommon.util.BiBusUtilities;

/**
 * An Axis stub whose calls go to the stand-in in this JVM. A call carries (a copy of) the last
 * biBusHeader set on the stub; its response header is that header with the session named in
 * {@code tracking/conversationContext} while the session works, which is how a later getOutput
 * (sent with that header) names the session it polls.
 */
final class ReportDataPort extends Stub implements ReportDataServicePort {

    private final ReportDataStandIn service;
    private SOAPHeaderElement[] responseHeaders = new SOAPHeaderElement[0];

    ReportDataPort(URL address, ReportDataStandIn service) {
        this.cachedEndpoint = address;
        this.service = service;
    }

    /** Starts a session; the answer says it is working (poll it with getOutput). */
    public GetOutputResponse getReportData(GetReportDataRequest request) {
        BiBusHeader header = requestHeader();
        String session = service.start(header, request);
        return answer(header, session, null);
    }

    /** Polls the session the header names: still working, or complete with its output. */
    public GetOutputResponse getOutput(GetOutputRequest request) throws CCSGeneralFault {
        BiBusHeader header = requestHeader();
        String session = header.getTracking() == null ? null : header.getTracking().getConversationContext();
        if (session == null || session.length() == 0) {
            throw new CCSGeneralFault("The request names no report data session: its biBusHeader carries no conversation context.");
        }
        OutputType output = service.poll(session, request == null ? null : request.getWaitTime());
        return answer(header, session, output);
    }

    /** The headers of the last response. */
    @Override
    public SOAPHeaderElement[] getResponseHeaders() {
        return responseHeaders.clone();
    }

    private GetOutputResponse answer(BiBusHeader header, String session, OutputType output) {
        if (header.getTracking() == null) {
            header.setTracking(new Tracking());
        }
        header.getTracking().setConversationContext(output == null ? session : null);
        responseHeaders = new SOAPHeaderElement[] { new SOAPHeaderElement(AxisUtils.BIBUS_NS, "biBusHeader", header) };

        SessionType state = new SessionType();
        state.setStatus(output == null ? SessionTypeStatus.working : SessionTypeStatus.complete);
        GetOutputResponse response = new GetOutputResponse();
        response.setSession(state);
        response.setOutput(output);
        return response;
    }

    /** A copy of the last biBusHeader set on the stub (an empty header when there is none). */
    private BiBusHeader requestHeader() {
        SOAPHeaderElement[] headers = getHeaders();
        for (int i = headers.length - 1; i >= 0; i--) {
            if ("biBusHeader".equals(headers[i].getName()) && AxisUtils.BIBUS_NS.equals(headers[i].getNamespaceURI())
                    && headers[i].getObjectValue() instanceof BiBusHeader) {
                return BiBusUtilities.getDeepCopy((BiBusHeader) headers[i].getObjectValue());
            }
        }
        return new BiBusHeader();
    }
}
