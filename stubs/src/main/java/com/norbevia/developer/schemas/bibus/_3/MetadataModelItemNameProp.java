// Stand-in for the platform's web-service type MetadataModelItemNameProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding a metadata model item name.
 */
public class MetadataModelItemNameProp implements Serializable {

    private MetadataModelItemName value;

    public MetadataModelItemNameProp() {
    }

    public MetadataModelItemName getValue() {
        return value;
    }

    public void setValue(MetadataModelItemName value) {
        this.value = value;
    }
}
