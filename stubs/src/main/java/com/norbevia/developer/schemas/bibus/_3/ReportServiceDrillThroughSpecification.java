// Stand-in for the platform's web-service type ReportServiceDrillThroughSpecification (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Drill-through specification run by the report service.
 */
public class ReportServiceDrillThroughSpecification extends AsynchSpecification {

    public ReportServiceDrillThroughSpecification() {
    }
}
