// Stand-in for the platform's web-service type TokenProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding a token (a normalized string).
 */
public class TokenProp implements Serializable {

    private String value;

    public TokenProp() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
