// Stand-in for the platform's web-service type MonitorServiceSpecification (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Specification run by the monitor service (e.g. an event query).
 */
public class MonitorServiceSpecification extends AsynchSpecification {

    public MonitorServiceSpecification() {
    }
}
