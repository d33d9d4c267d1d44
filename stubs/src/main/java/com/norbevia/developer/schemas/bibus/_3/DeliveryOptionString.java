// Stand-in for the platform's web-service type DeliveryOptionString (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A delivery option whose value is a string.
 */
public class DeliveryOptionString extends DeliveryOption {

    private String value;

    public DeliveryOptionString() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
