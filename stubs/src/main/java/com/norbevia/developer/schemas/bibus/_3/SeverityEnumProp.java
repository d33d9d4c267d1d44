// Stand-in for the platform's web-service type SeverityEnumProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding a severity.
 */
public class SeverityEnumProp implements Serializable {

    private SeverityEnum value;

    public SeverityEnumProp() {
    }

    public SeverityEnum getValue() {
        return value;
    }

    public void setValue(SeverityEnum value) {
        this.value = value;
    }
}
