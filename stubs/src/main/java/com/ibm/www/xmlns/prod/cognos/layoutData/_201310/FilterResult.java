// Stand-in for the report data service's schema type FilterResult (layout data namespace).
package com.ibm.www.xmlns.prod.cognos.layoutData._201310;

import java.io.Serializable;

/**
 * The report elements one filter selected.
 */
public class FilterResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private ReportElement[] reportElement;

    public FilterResult() {
    }

    public ReportElement[] getReportElement() {
        return reportElement;
    }

    public void setReportElement(ReportElement[] reportElement) {
        this.reportElement = reportElement;
    }
}
