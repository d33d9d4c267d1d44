// Stand-in for the platform's web-service type DeliveryOptionMemoPart (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A delivery option whose value is the body of the message.
 */
public class DeliveryOptionMemoPart extends DeliveryOption {

    private MemoPart value;

    public DeliveryOptionMemoPart() {
    }

    public MemoPart getValue() {
        return value;
    }

    public void setValue(MemoPart value) {
        this.value = value;
    }
}
