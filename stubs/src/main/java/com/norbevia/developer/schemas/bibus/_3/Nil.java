// Stand-in for the platform's web-service type Nil (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Reference to a content-store object that carries only what identifies it (name, search
 * path, store id), whatever its class; used to point at or delete objects.
 */
public class Nil extends BaseClass {

    public Nil() {
    }
}
