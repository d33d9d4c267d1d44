// Stand-in for the platform's web-service type InteractiveReport (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * An interactive report.
 */
public class InteractiveReport extends AuthoredReport {

    public InteractiveReport() {
    }
}
