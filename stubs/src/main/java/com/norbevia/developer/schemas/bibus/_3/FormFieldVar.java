// Stand-in for the platform's web-service type FormFieldVar (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A form field carried by the session header.
 */
public class FormFieldVar implements Serializable {

    private String name;
    private String value;

    public FormFieldVar() {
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
