// Stand-in for the platform's web-service type History (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * The history of one run.
 */
public class History extends BaseClass {

    public History() {
    }
}
