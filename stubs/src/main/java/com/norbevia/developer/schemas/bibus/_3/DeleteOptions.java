// Stand-in for the platform's web-service type DeleteOptions (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Options of a content manager delete request.
 */
public class DeleteOptions implements Serializable {

    private boolean force;
    private boolean recursive;

    public DeleteOptions() {
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }
}
