// Stand-in for the platform's web-service type PlanningMacroTask (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: a planning macro task.
 */
public class PlanningMacroTask extends BaseClass {

    private ParameterValueArrayProp parameters;

    public PlanningMacroTask() {
    }

    public ParameterValueArrayProp getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValueArrayProp parameters) {
        this.parameters = parameters;
    }
}
