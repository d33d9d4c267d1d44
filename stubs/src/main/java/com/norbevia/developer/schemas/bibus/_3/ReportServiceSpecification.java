// Stand-in for the platform's web-service type ReportServiceSpecification (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Specification run by the report service.
 */
public class ReportServiceSpecification extends AsynchSpecification {

    public ReportServiceSpecification() {
    }
}
