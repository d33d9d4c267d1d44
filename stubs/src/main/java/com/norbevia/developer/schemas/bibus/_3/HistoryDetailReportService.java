// Stand-in for the platform's web-service type HistoryDetailReportService (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A history detail of the report service, pointing at the output.
 */
public class HistoryDetailReportService extends BaseHistoryDetail {

    private BaseClassArrayProp output;

    public HistoryDetailReportService() {
    }

    public BaseClassArrayProp getOutput() {
        return output;
    }

    public void setOutput(BaseClassArrayProp output) {
        this.output = output;
    }
}
