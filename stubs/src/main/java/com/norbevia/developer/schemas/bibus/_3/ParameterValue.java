// Stand-in for the platform's web-service type ParameterValue (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * The value(s) given to one named parameter.
 */
public class ParameterValue implements Serializable {

    private String name;
    private ParmValueItem[] value;

    public ParameterValue() {
    }

    public ParameterValue(String name, ParmValueItem[] value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ParmValueItem[] getValue() {
        return value;
    }

    public void setValue(ParmValueItem[] value) {
        this.value = value;
    }
}
