// Stand-in for the platform's web-service type Policy (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A security policy: the permissions it sets.
 */
public class Policy implements Serializable {

    private Permission[] permissions;

    public Policy() {
    }

    public Permission[] getPermissions() {
        return permissions;
    }

    public void setPermissions(Permission[] permissions) {
        this.permissions = permissions;
    }
}
