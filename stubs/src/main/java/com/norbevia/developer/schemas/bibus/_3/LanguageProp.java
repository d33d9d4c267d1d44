// Stand-in for the platform's web-service type LanguageProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A property holding a language (locale) code.
 */
public class LanguageProp implements Serializable {

    private String value;

    public LanguageProp() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
