// Stand-in for the platform's web-service type UserPreferenceVar (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A user preference carried in the request header.
 */
public class UserPreferenceVar implements Serializable {

    private String name;
    private String value;

    public UserPreferenceVar() {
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
