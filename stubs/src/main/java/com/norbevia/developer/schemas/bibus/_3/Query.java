// Stand-in for the platform's web-service type Query (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: a query.
 */
public class Query extends AuthoredReport {

    public Query() {
    }
}
