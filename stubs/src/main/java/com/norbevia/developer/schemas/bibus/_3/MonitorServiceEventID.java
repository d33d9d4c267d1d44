// Stand-in for the platform's web-service type MonitorServiceEventID (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Identifies an event (a run) known to the monitor service.
 */
public class MonitorServiceEventID implements Serializable {

    private String eventID;

    public MonitorServiceEventID() {
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }
}
