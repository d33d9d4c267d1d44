// Stand-in for the platform's web-service type MigrationTask (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: a migration task.
 */
public class MigrationTask extends BaseClass {

    private ParameterValueArrayProp parameters;

    public MigrationTask() {
    }

    public ParameterValueArrayProp getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValueArrayProp parameters) {
        this.parameters = parameters;
    }
}
