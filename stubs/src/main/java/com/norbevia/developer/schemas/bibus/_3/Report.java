// Stand-in for the platform's web-service type Report (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: an authored report.
 */
public class Report extends AuthoredReport {

    public Report() {
    }
}
