// Stand-in for the platform's web-service type DeliveryOptionSearchPathMultipleObjectArray (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A delivery option whose value is a list of search paths (recipients in the content store).
 */
public class DeliveryOptionSearchPathMultipleObjectArray extends DeliveryOption {

    private SearchPathMultipleObject[] value;

    public DeliveryOptionSearchPathMultipleObjectArray() {
    }

    public SearchPathMultipleObject[] getValue() {
        return value;
    }

    public void setValue(SearchPathMultipleObject[] value) {
        this.value = value;
    }
}
