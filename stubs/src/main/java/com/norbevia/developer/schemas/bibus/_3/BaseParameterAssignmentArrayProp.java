// Stand-in for the platform's web-service type BaseParameterAssignmentArrayProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A property holding a list of parameter assignments.
 */
public class BaseParameterAssignmentArrayProp implements Serializable {

    private BaseParameterAssignment[] value;

    public BaseParameterAssignmentArrayProp() {
    }

    public BaseParameterAssignment[] getValue() {
        return value;
    }

    public void setValue(BaseParameterAssignment[] value) {
        this.value = value;
    }
}
