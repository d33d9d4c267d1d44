// Stand-in for the platform's web-service type EnvironmentVar (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A variable of the session environment.
 */
public class EnvironmentVar implements Serializable {

    private String name;
    private String value;

    public EnvironmentVar() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
