// Stand-in for the platform's web-service type JobDefinition (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A job: a list of steps run together.
 */
public class JobDefinition extends BaseClass {

    private ParameterValueArrayProp parameters;

    public JobDefinition() {
    }

    public ParameterValueArrayProp getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValueArrayProp parameters) {
        this.parameters = parameters;
    }
}
