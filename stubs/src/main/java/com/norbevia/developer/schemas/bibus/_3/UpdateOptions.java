// Stand-in for the platform's web-service type UpdateOptions (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Options of a content-store update.
 */
public class UpdateOptions implements Serializable {

    private PropEnum[] returnProperties;

    public UpdateOptions() {
    }

    public PropEnum[] getReturnProperties() {
        return returnProperties;
    }

    public void setReturnProperties(PropEnum[] returnProperties) {
        this.returnProperties = returnProperties;
    }
}
