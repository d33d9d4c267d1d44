// Stand-in for the report data service's schema type GetReportDataRequest (rds types namespace).
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

import java.io.Serializable;

/**
 * Asks for the layout data of a report's output, narrowed by filters.
 */
public class GetReportDataRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sourceID;
    private SourceTypeEnum sourceType;
    private VersionSelection version;
    private Filter[] filters;

    public GetReportDataRequest() {
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public SourceTypeEnum getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }

    public VersionSelection getVersion() {
        return version;
    }

    public void setVersion(VersionSelection version) {
        this.version = version;
    }

    public Filter[] getFilters() {
        return filters;
    }

    public void setFilters(Filter[] filters) {
        this.filters = filters;
    }
}
