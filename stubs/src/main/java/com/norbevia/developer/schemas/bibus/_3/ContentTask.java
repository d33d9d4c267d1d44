// Stand-in for the platform's web-service type ContentTask (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A content maintenance task.
 */
public class ContentTask extends BaseClass {

    private ParameterValueArrayProp parameters;

    public ContentTask() {
    }

    public ParameterValueArrayProp getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValueArrayProp parameters) {
        this.parameters = parameters;
    }
}
