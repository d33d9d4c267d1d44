// Stand-in for the platform's web-service type AsynchSpecificationProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding an asynchronous specification (e.g. the report selection of a
 * report data service agent).
 */
public class AsynchSpecificationProp implements Serializable {

    private AsynchSpecification value;

    public AsynchSpecificationProp() {
    }

    public AsynchSpecification getValue() {
        return value;
    }

    public void setValue(AsynchSpecification value) {
        this.value = value;
    }
}
