// Stand-in for the platform's web-service type PowerPlayReport (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: a PowerPlay report.
 */
public class PowerPlayReport extends BaseClass {

    public PowerPlayReport() {
    }
}
