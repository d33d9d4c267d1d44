// Stand-in for the platform's common interface of its web-service client ports.
package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.jsmcommon.logging.SDSCategory;

/**
 * What every client port of a platform service offers, whatever the service.
 * A port is handed out by {@link com.norbevia.jsmcommon.soap.client.Client} for one use and closed after it.
 */
public interface IClientBase {

    /** Releases the port; it must not be used afterwards. */
    void close();

    /**
     * Marks the next request sent through this port as a trusted request signed by the named
     * component (e.g. "ASV"). Only the next request is signed.
     */
    void signNextRequest(String signer);

    /** Sets the log category the port reports its calls under. */
    void setLogCategory(SDSCategory category);

    /** The name of the service port, as used in messages (e.g. "contentManagerService"). */
    String getPortName();
}
