// Stand-in for the platform's web-service type ImportDeployment (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A deployment import task.
 */
public class ImportDeployment extends BaseClass {

    private ParameterValueArrayProp parameters;

    public ImportDeployment() {
    }

    public ParameterValueArrayProp getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValueArrayProp parameters) {
        this.parameters = parameters;
    }
}
