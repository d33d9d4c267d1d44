// Stand-in for the platform's web-service type BaseReport (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Root of the reports that are not authored, e.g. report views.
 */
public class BaseReport extends BaseClass {

    private ParameterValueArrayProp parameters;

    public BaseReport() {
    }

    public ParameterValueArrayProp getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValueArrayProp parameters) {
        this.parameters = parameters;
    }
}
