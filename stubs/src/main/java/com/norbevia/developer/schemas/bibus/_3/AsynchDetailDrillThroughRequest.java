// Stand-in for the platform's web-service type AsynchDetailDrillThroughRequest (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * The parameter values of a drill-through request.
 */
public class AsynchDetailDrillThroughRequest extends AsynchDetail {

    private ParameterValue[] parameters;

    public AsynchDetailDrillThroughRequest() {
    }

    public ParameterValue[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValue[] parameters) {
        this.parameters = parameters;
    }
}
