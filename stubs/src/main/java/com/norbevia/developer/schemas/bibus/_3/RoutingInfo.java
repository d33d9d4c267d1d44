// Stand-in for the platform's web-service type RoutingInfo (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Routing information of a request header (which server group serves a request). The
 * stand-in platform has a single, default server group, so nothing is routed by it.
 */
public class RoutingInfo implements Serializable {

    public RoutingInfo() {
    }
}
