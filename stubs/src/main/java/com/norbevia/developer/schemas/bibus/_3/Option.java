// Stand-in for the platform's web-service type Option (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Root of every option class (run, delivery, RSS, asynch, ... options). Each option
 * family carries its own name enumeration.
 */
public class Option implements Serializable {

    public Option() {
    }
}
