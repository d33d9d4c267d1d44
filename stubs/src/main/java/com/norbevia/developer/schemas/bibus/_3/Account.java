// Stand-in for the platform's web-service type Account (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A user account in the content store.
 */
public class Account extends BaseClass {

    public Account() {
    }
}
