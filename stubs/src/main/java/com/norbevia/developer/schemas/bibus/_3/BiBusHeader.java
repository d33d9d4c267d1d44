// Stand-in for the platform's web-service type BiBusHeader (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * The SOAP header every request carries: security, session, routing and tracking.
 */
public class BiBusHeader implements Serializable {

    /**
     * The Axis-generated header compares and hashes its fields in equals and hashCode; this stub
     * keeps Object's identity versions.
     */
    private CAF caf;
    private CAM cam;
    private HdrSession hdrSession;
    private RoutingInfo routing;
    private Tracking tracking;
    private UserPreferenceVar[] userPreferenceVars;

    public BiBusHeader() {
    }

    public CAF getCAF() {
        return caf;
    }

    public void setCAF(CAF caf) {
        this.caf = caf;
    }

    public CAM getCAM() {
        return cam;
    }

    public void setCAM(CAM cam) {
        this.cam = cam;
    }

    public HdrSession getHdrSession() {
        return hdrSession;
    }

    public void setHdrSession(HdrSession hdrSession) {
        this.hdrSession = hdrSession;
    }

    public RoutingInfo getRouting() {
        return routing;
    }

    public void setRouting(RoutingInfo routing) {
        this.routing = routing;
    }

    public Tracking getTracking() {
        return tracking;
    }

    public void setTracking(Tracking tracking) {
        this.tracking = tracking;
    }

    public UserPreferenceVar[] getUserPreferenceVars() {
        return userPreferenceVars;
    }

    public void setUserPreferenceVars(UserPreferenceVar[] userPreferenceVars) {
        this.userPreferenceVars = userPreferenceVars;
    }
}
