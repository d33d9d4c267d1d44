// Stand-in for the platform's web-service type ParameterValueArrayProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding parameter values.
 */
public class ParameterValueArrayProp implements Serializable {

    private ParameterValue[] value;

    public ParameterValueArrayProp() {
    }

    public ParameterValue[] getValue() {
        return value;
    }

    public void setValue(ParameterValue[] value) {
        this.value = value;
    }
}
