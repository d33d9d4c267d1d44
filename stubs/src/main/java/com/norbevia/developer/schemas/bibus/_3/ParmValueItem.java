// Stand-in for the platform's web-service type ParmValueItem (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Root of the parameter value items; {@code inclusive} says whether the value is
 * included (true) or excluded (false).
 */
public class ParmValueItem implements Serializable {

    private boolean inclusive;

    public ParmValueItem() {
    }

    public boolean isInclusive() {
        return inclusive;
    }

    public void setInclusive(boolean inclusive) {
        this.inclusive = inclusive;
    }
}
