// Stand-in for the platform's web-service type AsynchDetailEventRecord (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * One event record of the monitor service: the event, its status, what ran and its history.
 */
public class AsynchDetailEventRecord extends AsynchDetail {

    private String eventID;
    private BaseClass[] historyDetails;
    private BaseClass[] runnable;
    private String status;

    public AsynchDetailEventRecord() {
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public BaseClass[] getHistoryDetails() {
        return historyDetails;
    }

    public void setHistoryDetails(BaseClass[] historyDetails) {
        this.historyDetails = historyDetails;
    }

    public BaseClass[] getRunnable() {
        return runnable;
    }

    public void setRunnable(BaseClass[] runnable) {
        this.runnable = runnable;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
