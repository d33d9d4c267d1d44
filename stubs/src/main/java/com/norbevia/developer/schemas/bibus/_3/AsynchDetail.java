// Stand-in for the platform's web-service type AsynchDetail (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Root of the details an asynchronous reply carries.
 */
public class AsynchDetail implements Serializable {

    public AsynchDetail() {
    }
}
