// Stand-in for the platform's web-service type BaseDataIntegrationTask (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Root of the data integration tasks.
 */
public class BaseDataIntegrationTask extends BaseClass {

    private ParameterValueArrayProp parameters;

    public BaseDataIntegrationTask() {
    }

    public ParameterValueArrayProp getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValueArrayProp parameters) {
        this.parameters = parameters;
    }
}
