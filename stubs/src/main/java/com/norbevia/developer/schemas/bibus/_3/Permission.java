// Stand-in for the platform's web-service type Permission (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * One named permission (read, write, execute, ...) granted or denied.
 */
public class Permission implements Serializable {

    private AccessEnum access;
    private String name;

    public Permission() {
    }

    public AccessEnum getAccess() {
        return access;
    }

    public void setAccess(AccessEnum access) {
        this.access = access;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
