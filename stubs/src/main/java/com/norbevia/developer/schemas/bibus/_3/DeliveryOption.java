// Stand-in for the platform's web-service type DeliveryOption (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A delivery (e-mail) option, named by a DeliveryOptionEnum.
 */
public class DeliveryOption extends Option {

    private DeliveryOptionEnum name;

    public DeliveryOption() {
    }

    public DeliveryOptionEnum getName() {
        return name;
    }

    public void setName(DeliveryOptionEnum name) {
        this.name = name;
    }
}
