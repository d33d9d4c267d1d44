// Stand-in for the platform's web-service type Base64BinaryMIMEProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A property holding binary data (sent as base64 or MIME).
 */
public class Base64BinaryMIMEProp implements Serializable {

    private byte[] value;

    public Base64BinaryMIMEProp() {
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
