// Stand-in for the platform's web-service type NmtokenProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding an NMTOKEN value (e.g. an output format).
 */
public class NmtokenProp implements Serializable {

    private String value;

    public NmtokenProp() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
