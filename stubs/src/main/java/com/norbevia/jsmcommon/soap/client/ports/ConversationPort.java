// Stand-in for the part the platform's client ports share for asynchronous conversations.
package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.security.EMFSecurityException;

/** A port whose requests may answer "working" and be waited for. */
public interface ConversationPort extends IClientBase {

    /** Waits for a conversation that is still working; used by the conversation loop. */
    AsynchReply wait(AsynchRequest request, ParameterValue[] parameters, Option[] options)
            throws LocalizableException, EMFSecurityException;
}
