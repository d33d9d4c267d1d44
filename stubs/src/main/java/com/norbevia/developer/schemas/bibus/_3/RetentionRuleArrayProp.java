// Stand-in for the platform's web-service type RetentionRuleArrayProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding retention rules.
 */
public class RetentionRuleArrayProp implements Serializable {

    private RetentionRule[] value;

    public RetentionRuleArrayProp() {
    }

    public RetentionRule[] getValue() {
        return value;
    }

    public void setValue(RetentionRule[] value) {
        this.value = value;
    }
}
