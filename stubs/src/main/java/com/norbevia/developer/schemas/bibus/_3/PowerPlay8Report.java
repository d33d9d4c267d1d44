// Stand-in for the platform's web-service type PowerPlay8Report (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: a PowerPlay 8 report.
 */
public class PowerPlay8Report extends BasePowerPlay8Report {

    public PowerPlay8Report() {
    }
}
