// Stand-in for the platform's jsmcommon interface of startable parts (Controller).
package com.norbevia.jsmcommon.util;

/**
 * A part of a service that its handler starts and stops with the service.
 */
public interface Controller {

    void start();

    void stop();
}
