// Stand-in for the platform's web-service type BaseParameterAssignment (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Root of the assignments of a value to a parameter.
 */
public class BaseParameterAssignment implements Serializable {

    private String parameterName;

    public BaseParameterAssignment() {
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
}
