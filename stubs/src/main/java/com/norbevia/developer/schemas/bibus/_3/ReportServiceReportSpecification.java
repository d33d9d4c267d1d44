// Stand-in for the platform's web-service type ReportServiceReportSpecification (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Report specification run by the report service.
 */
public class ReportServiceReportSpecification extends ReportServiceSpecification {

    public ReportServiceReportSpecification() {
    }
}
