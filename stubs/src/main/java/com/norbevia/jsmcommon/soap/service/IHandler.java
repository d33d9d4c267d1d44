// Stand-in for the platform's IHandler: serves one dispatcher request with a SOAP engine.
package com.norbevia.jsmcommon.soap.service;

import com.norbevia.pogo.pdk.PogoException;

public interface IHandler
{
    /** Gets ready to serve the request (engine, target service). */
    void prepare() throws PogoException;

    /** Serves the request; the response envelope is left in the request's message context. */
    void execute() throws PogoException;
}
