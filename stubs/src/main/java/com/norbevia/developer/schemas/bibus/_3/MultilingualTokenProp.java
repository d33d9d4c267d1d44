// Stand-in for the platform's web-service type MultilingualTokenProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding a token (a name) in several locales.
 */
public class MultilingualTokenProp implements Serializable {

    private MultilingualToken[] value;

    public MultilingualTokenProp() {
    }

    public MultilingualToken[] getValue() {
        return value;
    }

    public void setValue(MultilingualToken[] value) {
        this.value = value;
    }
}
