/*
 * String keys and fixed names for building web service calls; being interface fields, they are
 * implicitly public, static and final.
 */
package com.norbevia.asv;

public interface IAGSWSDLConstants
{
	//keys for web service calls
    String WS_PORT                   = "portname";
    String WS_SERVICE_NAME           = "servicename";
    String WS_OPERATION              = "operationname";
    String WS_NO_OF_PARAM            = "numberOfParameters";
    String WS_TARGET_URL             = "target";
    
    //format of webservice call
    String WS_SERVICE      = "Service";
    
    String WS_PARAM_MODEL  = "model";
    String WS_BULK_EVENTS  = "bulkEvents";
    
    String BIBUS_HEADER      = "BIBUS_HEADER";
}
