// Stand-in part of the report data service stand-in: what one session does with a getReportData request.
package com.norbevia.standin.rds;

import com.ibm.www.xmlns.prod.cognos.layoutData._201310.FilterResult;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.FilterResultSet;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.FilterTypeEnum;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.ReportElement;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.CCSGeneralFault;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.Filter;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetReportDataRequest;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.LDXOutputType;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.OutputType;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * Reads, as the caller, the saved output of the version of the source the request names, and
 * answers one filter result per filter: the cells of the report elements the filter's context
 * spec selects, in layout data form.
 */
final class ReportDataReader {

    private final JobBiBusHeaders caller;
    private final String session;

    ReportDataReader(JobBiBusHeaders caller, String session) {
        this.caller = caller;
        this.session = session;
    }

    OutputType read(GetReportDataRequest request) throws CCSGeneralFault {
        if (request == null || request.getSourceID() == null || request.getSourceID().length() == 0) {
            throw new CCSGeneralFault("The getReportData request names no source.");
        }
        String source = request.getSourceID();
        String version = request.getVersion() == null ? null : request.getVersion().getSearchPath();
        if (version == null || version.length() == 0) {
            throw new CCSGeneralFault("The getReportData request names no version of " + source + ".");
        }
        Filter[] filters = request.getFilters();
        if (filters == null || filters.length == 0) {
            throw new CCSGeneralFault("The getReportData request has no filter: it selects nothing of " + source + ".");
        }
        FilterResult[] results = new FilterResult[filters.length];
        int cells = 0;
        ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(caller);
        try {
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] == null || filters[i].getFilterType() != FilterTypeEnum.CONTEXT_SPEC) {
                    throw new CCSGeneralFault("Filter " + (i + 1) + " is of type "
                            + (filters[i] == null ? null : filters[i].getFilterType()) + "; only contextSpec filters are read.");
                }
                ContextSpec spec = ContextSpec.parse(filters[i].getFilterValue());
                byte[] data = SavedOutput.read(cm, source, version, spec.locale, spec.burstID);
                ReportElement[] selected = LayoutData.parse(data).select(spec);
                results[i] = new FilterResult();
                results[i].setReportElement(selected);
                cells += selected.length;
            }
        } catch (SDKClientException e) {
            throw new CCSGeneralFault("The content manager cannot answer: " + e.getMessage());
        } catch (EMFSecurityException e) {
            throw new CCSGeneralFault("The content manager cannot answer: " + e.getMessage());
        } finally {
            cm.close();
        }
        ReportDataStandIn.LOG.info("Report data service: session " + session + " read " + cells + " cell(s) of "
                + version + " (" + source + ")");

        FilterResultSet resultSet = new FilterResultSet();
        resultSet.setFilterResult(results);
        LDXOutputType layoutData = new LDXOutputType();
        layoutData.setFilterResultSet(resultSet);
        OutputType output = new OutputType();
        output.setLDXOutput(layoutData);
        return output;
    }
}
