// Stand-in for the platform's web-service type DeliveryOptionAddressSMTPArray (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A delivery option whose value is a list of e-mail addresses.
 */
public class DeliveryOptionAddressSMTPArray extends DeliveryOption {

    private AddressSMTP[] value;

    public DeliveryOptionAddressSMTPArray() {
    }

    public AddressSMTP[] getValue() {
        return value;
    }

    public void setValue(AddressSMTP[] value) {
        this.value = value;
    }
}
