// Stand-in for the platform's web-service type BasePowerPlay8Report (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Root of the PowerPlay 8 reports.
 */
public class BasePowerPlay8Report extends BaseClass {

    private ParameterValueArrayProp parameters;

    public BasePowerPlay8Report() {
    }

    public ParameterValueArrayProp getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValueArrayProp parameters) {
        this.parameters = parameters;
    }
}
