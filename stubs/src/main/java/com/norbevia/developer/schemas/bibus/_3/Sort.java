// Stand-in for the platform's web-service type Sort (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * One sort key of a query.
 */
public class Sort implements Serializable {

    private OrderEnum order;
    private PropEnum propName;

    public Sort() {
    }

    public OrderEnum getOrder() {
        return order;
    }

    public void setOrder(OrderEnum order) {
        this.order = order;
    }

    public PropEnum getPropName() {
        return propName;
    }

    public void setPropName(PropEnum propName) {
        this.propName = propName;
    }
}
