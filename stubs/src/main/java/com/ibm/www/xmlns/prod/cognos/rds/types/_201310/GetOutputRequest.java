// Stand-in for the report data service's schema type GetOutputRequest (rds types namespace).
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

import java.io.Serializable;

/**
 * Polls a working report data session for its output.
 */
public class GetOutputRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private SessionType session;
    private Integer waitTime;

    public GetOutputRequest() {
    }

    /**
     * @param session  the session to poll
     * @param waitTime how long (seconds) the service may hold the poll before answering; null: its default
     */
    public GetOutputRequest(SessionType session, Integer waitTime) {
        this.session = session;
        this.waitTime = waitTime;
    }

    public SessionType getSession() {
        return session;
    }

    public void setSession(SessionType session) {
        this.session = session;
    }

    public Integer getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(Integer waitTime) {
        this.waitTime = waitTime;
    }
}
