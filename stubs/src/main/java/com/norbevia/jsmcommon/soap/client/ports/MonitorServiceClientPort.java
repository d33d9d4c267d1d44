// Stand-in for the platform's client port of the monitor service.
package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;

/**
 * The monitor service: runs queued tasks, answers event queries and keeps the history of runs.
 */
public interface MonitorServiceClientPort extends ConversationPort {

    /** Adds objects (history details) to the history of the event. */
    void add(String eventID, BaseClass[] objects, ParameterValue[] parameters, Option[] options)
            throws EMFSecurityException, SDKClientException;

    /** Runs a monitor specification (e.g. an event query). */
    AsynchReply runSpecification(AsynchSpecification specification, ParameterValue[] parameters, Option[] options)
            throws LocalizableException, EMFSecurityException;
}
