// Stand-in for the platform's web-service type IndexUpdateTask (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A search index update task.
 */
public class IndexUpdateTask extends BaseClass {

    private ParameterValueArrayProp parameters;

    public IndexUpdateTask() {
    }

    public ParameterValueArrayProp getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValueArrayProp parameters) {
        this.parameters = parameters;
    }
}
