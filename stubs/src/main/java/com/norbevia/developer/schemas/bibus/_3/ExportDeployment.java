// Stand-in for the platform's web-service type ExportDeployment (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A deployment export task.
 */
public class ExportDeployment extends BaseClass {

    private ParameterValueArrayProp parameters;

    public ExportDeployment() {
    }

    public ParameterValueArrayProp getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValueArrayProp parameters) {
        this.parameters = parameters;
    }
}
