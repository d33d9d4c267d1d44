// Stand-in for the platform's web-service type PolicyArrayProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding the security policies of an object.
 */
public class PolicyArrayProp implements Serializable {

    private Policy[] value;

    public PolicyArrayProp() {
    }

    public Policy[] getValue() {
        return value;
    }

    public void setValue(Policy[] value) {
        this.value = value;
    }
}
