// Stand-in for the platform's delivery service: the client port one caller uses to reach it.
package com.norbevia.standin.delivery;

import java.util.List;
import java.util.logging.Logger;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.QueryFrameworkSpecification;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.DeliveryServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * One caller's port of the delivery service: its own operation (validateSpecification) and the
 * generic run port. Requests carry the caller's user; a request after signNextRequest is marked
 * signed. Each request is logged in one line under the port's log category.
 */
class DeliveryPort implements DeliveryServiceClientPort, ServiceAPI
{
    private static final SDSCategory DEFAULT_CATEGORY = new SDSCategory("StandIn.DeliveryService", null);

    private final DeliveryStandIn service;
    private final JobBiBusHeaders headers;
    private SDSCategory category = DEFAULT_CATEGORY;
    private String signer;
    private boolean closed;

    DeliveryPort(DeliveryStandIn service, JobBiBusHeaders headers)
    {
        this.service = service;
        this.headers = headers;
    }

    public AsynchReply validateSpecification(AsynchSpecification specification, ParameterValue[] parameters,
            Option[] options)
    {
        checkOpen();
        signer = null;
        AsynchReply reply = service.validate(options);
        log("Delivery validation of a memo for " + user() + ": " + reply.getDetails().length + " problem(s)");
        return reply;
    }

    public AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameters, Option[] options)
            throws SDKClientException
    {
        return deliver("run", objectPath == null ? null : objectPath.get_value(), null, parameters, options);
    }

    public AsynchReply runSpecification(QueryFrameworkSpecification specification, ParameterValue[] parameters,
            Option[] options) throws SDKClientException
    {
        String text = null;
        if (specification != null && specification.getValue() != null)
            text = specification.getValue().get_value();
        return deliver("runSpecification", null, text, parameters, options);
    }

    public AsynchReply wait(AsynchRequest request, ParameterValue[] parameters, Option[] options)
            throws SDKClientException
    {
        checkOpen();
        return service.waitFor(request);
    }

    public void release(AsynchRequest request) throws SDKClientException
    {
        checkOpen();
        service.release(request);
    }

    public void close()
    {
        closed = true;
    }

    public void signNextRequest(String signer)
    {
        this.signer = signer;
    }

    public void setLogCategory(SDSCategory category)
    {
        this.category = category == null ? DEFAULT_CATEGORY : category;
    }

    public String getPortName()
    {
        return "deliveryService";
    }

    private AsynchReply deliver(String operation, String objectPath, String specification,
            ParameterValue[] parameters, Option[] options) throws SDKClientException
    {
        checkOpen();
        String signedBy = signer;
        signer = null;
        DeliveryRecord record = service.deliver(operation, objectPath, specification, user(), signedBy,
                parameters, options);
        log(record.toString());
        List<String> problems = record.getProblems();
        if (!problems.isEmpty())
            throw new SDKClientException(problems.toArray(new String[problems.size()]));
        return service.complete(record);
    }

    /** The CAM credential path of the caller's header, or null. */
    private String user()
    {
        BiBusHeader header = headers == null ? null : headers.getBiBusHeader();
        if (header == null || header.getCAM() == null)
            return null;
        return header.getCAM().getCAMCredentialPath();
    }

    private void checkOpen()
    {
        if (closed)
            throw new IllegalStateException("The delivery service port was closed.");
    }

    /** One INFO line through the platform's log set-up (java.util.logging logger "sds.<category>"). */
    private void log(String line)
    {
        SDSLogger.getLogger(category);
        Logger.getLogger("sds." + category.getName()).info(line);
    }
}
