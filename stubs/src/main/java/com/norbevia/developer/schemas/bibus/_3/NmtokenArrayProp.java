// Stand-in for the platform's web-service type NmtokenArrayProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Property holding a list of NMTOKEN values (e.g. the permissions granted on an object).
 * Two instances are equal when they hold the same tokens in the same order.
 */
public class NmtokenArrayProp implements Serializable {

    private String[] value;

    public NmtokenArrayProp() {
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NmtokenArrayProp)) {
            return false;
        }
        return Arrays.equals(value, ((NmtokenArrayProp) obj).value);
    }

    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
