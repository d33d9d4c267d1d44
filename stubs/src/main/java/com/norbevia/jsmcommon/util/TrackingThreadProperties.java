// Stand-in for the platform's jsmcommon request tracking on the thread (TrackingThreadProperties).
package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;

/**
 * Publishes the tracking information of the request being served as thread properties, so that
 * what the thread logs and calls can be tied to the client's request.
 */
public final class TrackingThreadProperties {

    /** Thread property holding the request's bibus tracking element. */
    private static final String TRACKING = "tracking";

    private TrackingThreadProperties() {
    }

    /**
     * Sets the tracking element of the header on the current thread; a header without one
     * removes any tracking left from before.
     */
    public static void setThreadTrackingProperties(BiBusHeader header) {
        ThreadProperties.setObject(TRACKING, header == null ? null : header.getTracking());
    }
}
