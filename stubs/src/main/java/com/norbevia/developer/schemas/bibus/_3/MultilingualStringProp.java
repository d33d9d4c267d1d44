// Stand-in for the platform's web-service type MultilingualStringProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding a string in several locales.
 */
public class MultilingualStringProp implements Serializable {

    private MultilingualString[] value;

    public MultilingualStringProp() {
    }

    public MultilingualString[] getValue() {
        return value;
    }

    public void setValue(MultilingualString[] value) {
        this.value = value;
    }
}
