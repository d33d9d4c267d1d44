// Stand-in for the platform's web-service type MultilingualToken (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A token (a name) in one locale.
 */
public class MultilingualToken implements Serializable {

    private String locale;
    private String value;

    public MultilingualToken() {
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
