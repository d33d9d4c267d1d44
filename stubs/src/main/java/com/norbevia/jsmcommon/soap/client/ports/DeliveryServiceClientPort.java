// Stand-in for the platform's client port of the delivery service.
package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;

/**
 * The delivery service: sends memos (e-mail) and news items.
 */
public interface DeliveryServiceClientPort extends IClientBase {

    /** Checks the delivery options without delivering; the reply's details carry the problems found. */
    AsynchReply validateSpecification(AsynchSpecification specification, ParameterValue[] parameters,
            Option[] options);
}
