// Stand-in for the platform's web-service type AsynchReply (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * The reply of an asynchronous operation: its status, the request to continue with and the details.
 */
public class AsynchReply implements Serializable {

    private AsynchDetail[] details;
    private AsynchRequest primaryRequest;
    private AsynchReplyStatusEnum status;

    public AsynchReply() {
    }

    public AsynchDetail[] getDetails() {
        return details;
    }

    public void setDetails(AsynchDetail[] details) {
        this.details = details;
    }

    public AsynchRequest getPrimaryRequest() {
        return primaryRequest;
    }

    public void setPrimaryRequest(AsynchRequest primaryRequest) {
        this.primaryRequest = primaryRequest;
    }

    public AsynchReplyStatusEnum getStatus() {
        return status;
    }

    public void setStatus(AsynchReplyStatusEnum status) {
        this.status = status;
    }
}
