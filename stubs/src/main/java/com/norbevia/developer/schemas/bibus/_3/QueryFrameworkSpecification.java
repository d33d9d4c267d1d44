// Stand-in for the platform's web-service type QueryFrameworkSpecification (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Specification run by the query framework (e.g. a stored procedure call).
 */
public class QueryFrameworkSpecification extends AsynchSpecification {

    public QueryFrameworkSpecification() {
    }
}
