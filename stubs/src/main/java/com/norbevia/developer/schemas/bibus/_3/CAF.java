// Stand-in for the platform's web-service type CAF (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * The cross-application-framework part of the header.
 */
public class CAF implements Serializable {

    private String secureState;

    public CAF() {
    }

    public String getSecureState() {
        return secureState;
    }

    public void setSecureState(String secureState) {
        this.secureState = secureState;
    }
}
