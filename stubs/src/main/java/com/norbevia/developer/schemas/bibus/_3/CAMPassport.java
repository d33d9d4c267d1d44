// Stand-in for the platform's web-service type CAMPassport (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A sign-in passport, known by its id.
 */
public class CAMPassport implements Serializable {

    private String id;

    public CAMPassport() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
