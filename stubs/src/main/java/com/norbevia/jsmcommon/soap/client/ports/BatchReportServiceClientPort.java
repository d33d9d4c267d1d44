// Stand-in for the platform's client port of the batch report service.
package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.QueryFrameworkSpecification;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import org.apache.axis.client.Stub;

/**
 * The batch report service: runs report specifications and answers with their outputs and parameters.
 */
public interface BatchReportServiceClientPort extends ConversationPort {

    /** Runs a specification (a report specification, a drill-through, ...). */
    AsynchReply runSpecification(AsynchSpecification specification, ParameterValue[] parameters, Option[] options)
            throws EMFSecurityException, SDKClientException;

    /** The parameters the report at the path asks for. */
    AsynchReply getParameters(SearchPathSingleObject reportPath, ParameterValue[] parameters, Option[] options)
            throws SDSServiceException;

    /** The parameters the query framework specification asks for. */
    AsynchReply getParametersSpecification(QueryFrameworkSpecification specification, ParameterValue[] parameters,
            Option[] options);

    /** Answers a prompting conversation with the given parameter values. */
    AsynchReply forward(AsynchRequest request, ParameterValue[] parameters, Option[] options);

    /** Waits for a conversation that is still working. */
    AsynchReply wait(AsynchRequest request, ParameterValue[] parameters, Option[] options)
            throws EMFSecurityException, SDKClientException;

    /** The output of a conversation whose report is ready. */
    AsynchReply getOutput(AsynchRequest request, ParameterValue[] parameters, Option[] options)
            throws LocalizableException, EMFSecurityException, SDKClientException;

    /** Ends the conversation and frees what the service kept for it. */
    void release(AsynchRequest request) throws LocalizableException, EMFSecurityException, SDKClientException;

    /** The Axis stub under the port; its attachments are those of the last reply. */
    Stub getBinding();
}
