// Stand-in for the platform's generic client port that runs objects and specifications on a service.
package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.QueryFrameworkSpecification;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.security.EMFSecurityException;

/**
 * The part every runnable service shares: run an object, run a specification, and carry on the
 * asynchronous conversation that follows.
 */
public interface ServiceAPI extends ConversationPort {

    /** Runs the object at the path. */
    AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameters, Option[] options)
            throws LocalizableException, EMFSecurityException;

    /** Runs a query framework specification. */
    AsynchReply runSpecification(QueryFrameworkSpecification specification, ParameterValue[] parameters,
            Option[] options) throws LocalizableException, EMFSecurityException;

    /** Ends the conversation; used by the conversation loop. */
    void release(AsynchRequest request) throws LocalizableException, EMFSecurityException;
}
