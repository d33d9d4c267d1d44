// Stand-in for the platform's IServiceConfiguration: the settings of one SOAP service (WSDD resource, service name).
package com.norbevia.jsmcommon.soap.service;

/**
 * The settings {@link AxisServiceHandler} reads for a service: {@code wsdd.file} (class-path
 * resource of the deployment WSDD) and {@code service.name} (the service to call in it).
 */
public interface IServiceConfiguration
{
    Object getProperty(Object key);

    void setProperty(Object key, Object value);
}
