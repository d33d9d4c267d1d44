// Stand-in for the platform's web-service type DeliveryOptionSearchPathSingleObject (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A delivery option whose value is a search path.
 */
public class DeliveryOptionSearchPathSingleObject extends DeliveryOption {

    private SearchPathSingleObject value;

    public DeliveryOptionSearchPathSingleObject() {
    }

    public SearchPathSingleObject getValue() {
        return value;
    }

    public void setValue(SearchPathSingleObject value) {
        this.value = value;
    }
}
