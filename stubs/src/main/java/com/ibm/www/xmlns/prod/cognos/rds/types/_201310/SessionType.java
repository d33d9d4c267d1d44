// Stand-in for the report data service's schema type SessionType (rds types namespace).
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

import java.io.Serializable;

/**
 * The session of a report data conversation and its state.
 */
public class SessionType implements Serializable {

    private static final long serialVersionUID = 1L;

    private SessionTypeStatus status;

    public SessionType() {
    }

    public SessionTypeStatus getStatus() {
        return status;
    }

    public void setStatus(SessionTypeStatus status) {
        this.status = status;
    }
}
