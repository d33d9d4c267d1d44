// Stand-in for the platform's web-service type Analysis (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * An analysis (exploration) object.
 */
public class Analysis extends AuthoredReport {

    public Analysis() {
    }
}
