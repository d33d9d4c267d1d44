// Stand-in for the platform's web-service type AsynchDetailParameterValues (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Parameter values returned by a service.
 */
public class AsynchDetailParameterValues extends AsynchDetail {

    private ParameterValue[] parameters;

    public AsynchDetailParameterValues() {
    }

    public ParameterValue[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValue[] parameters) {
        this.parameters = parameters;
    }
}
