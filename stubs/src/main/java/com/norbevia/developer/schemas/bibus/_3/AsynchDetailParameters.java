// Stand-in for the platform's web-service type AsynchDetailParameters (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Parameters (definitions) returned by a service.
 */
public class AsynchDetailParameters extends AsynchDetail {

    private BaseParameter[] parameters;

    public AsynchDetailParameters() {
    }

    public BaseParameter[] getParameters() {
        return parameters;
    }

    public void setParameters(BaseParameter[] parameters) {
        this.parameters = parameters;
    }
}
