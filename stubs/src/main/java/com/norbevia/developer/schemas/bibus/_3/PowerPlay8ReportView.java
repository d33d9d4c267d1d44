// Stand-in for the platform's web-service type PowerPlay8ReportView (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: a view of a PowerPlay 8 report.
 */
public class PowerPlay8ReportView extends BasePowerPlay8Report {

    public PowerPlay8ReportView() {
    }
}
