// Stand-in for the report data service's schema type GetOutputResponse (rds types namespace).
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

import java.io.Serializable;

/**
 * The answer of the report data service: the session's state and, once complete, its output.
 */
public class GetOutputResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private SessionType session;
    private OutputType output;

    public GetOutputResponse() {
    }

    public SessionType getSession() {
        return session;
    }

    public void setSession(SessionType session) {
        this.session = session;
    }

    public OutputType getOutput() {
        return output;
    }

    public void setOutput(OutputType output) {
        this.output = output;
    }
}
