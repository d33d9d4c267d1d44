// Stand-in for the platform's web-service type AsynchSpecification (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A specification to run asynchronously.
 */
public class AsynchSpecification implements Serializable {

    private Specification value;

    public AsynchSpecification() {
    }

    public Specification getValue() {
        return value;
    }

    public void setValue(Specification value) {
        this.value = value;
    }
}
