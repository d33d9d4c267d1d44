// Stand-in for the platform's web-service type AsynchDetailReportStatus (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * The status of a report request.
 */
public class AsynchDetailReportStatus extends AsynchDetail {

    private AsynchDetailReportStatusEnum status;

    public AsynchDetailReportStatus() {
    }

    public AsynchDetailReportStatusEnum getStatus() {
        return status;
    }

    public void setStatus(AsynchDetailReportStatusEnum status) {
        this.status = status;
    }
}
