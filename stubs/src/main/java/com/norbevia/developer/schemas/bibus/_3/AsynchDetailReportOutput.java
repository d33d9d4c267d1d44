// Stand-in for the platform's web-service type AsynchDetailReportOutput (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * The output of a report request: its pages and the stored output objects.
 */
public class AsynchDetailReportOutput extends AsynchDetail {

    private BaseClass[] outputObjects;
    private String[] outputPages;

    public AsynchDetailReportOutput() {
    }

    public BaseClass[] getOutputObjects() {
        return outputObjects;
    }

    public void setOutputObjects(BaseClass[] outputObjects) {
        this.outputObjects = outputObjects;
    }

    public String[] getOutputPages() {
        return outputPages;
    }

    public void setOutputPages(String[] outputPages) {
        this.outputPages = outputPages;
    }
}
