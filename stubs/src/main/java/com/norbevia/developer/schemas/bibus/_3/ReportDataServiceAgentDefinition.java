// Stand-in for the platform's web-service type ReportDataServiceAgentDefinition (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: an agent defined through the report data service; its
 * report property holds the selection.
 */
public class ReportDataServiceAgentDefinition extends AuthoredAgentDefinition {

    private AsynchSpecificationProp report;

    public ReportDataServiceAgentDefinition() {
    }

    public AsynchSpecificationProp getReport() {
        return report;
    }

    public void setReport(AsynchSpecificationProp report) {
        this.report = report;
    }
}
