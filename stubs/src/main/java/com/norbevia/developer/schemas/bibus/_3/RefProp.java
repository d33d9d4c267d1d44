// Stand-in for the platform's web-service type RefProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Asks a query to expand the objects a reference property names, returning the given
 * properties of them.
 */
public class RefProp implements Serializable {

    private PropEnum[] properties;
    private PropEnum refPropName;

    public RefProp() {
    }

    public PropEnum[] getProperties() {
        return properties;
    }

    public void setProperties(PropEnum[] properties) {
        this.properties = properties;
    }

    public PropEnum getRefPropName() {
        return refPropName;
    }

    public void setRefPropName(PropEnum refPropName) {
        this.refPropName = refPropName;
    }
}
