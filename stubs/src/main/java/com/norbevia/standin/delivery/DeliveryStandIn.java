// Stand-in for the platform's delivery service: sends memos and publishes news items, here by recording them.
package com.norbevia.standin.delivery;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailUnstructuredData;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.IClientBase;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * The delivery service, in memory. A memo is checked ({@link MemoCheck}) and, when it passes,
 * "sent": it is kept in the list of deliveries; one with problems fails with them. A news item task's createItem publishes its item
 * (kept by task path, replacing an earlier one) and deleteItem takes it down. Every request the
 * service runs is kept, in order, and logged in one line. Runs complete at once; the conversation
 * stays open until the caller releases it.
 * <p>
 * Tests read what was delivered with {@code DeliveryStandIn.current().getDeliveries()}.
 */
public final class DeliveryStandIn
{
    private static volatile DeliveryStandIn current;

    private final List<DeliveryRecord> deliveries = new ArrayList<DeliveryRecord>();
    private final Map<String, DeliveryRecord> newsItems = new TreeMap<String, DeliveryRecord>();
    private final Map<AsynchRequest, AsynchReply> openConversations = new IdentityHashMap<AsynchRequest, AsynchReply>();

    private DeliveryStandIn()
    {
    }

    /**
     * Starts a new, empty delivery service and makes it the one {@link Client} hands out ports of
     * for the delivery service (both its own port and the generic run port).
     */
    public static DeliveryStandIn register()
    {
        final DeliveryStandIn service = new DeliveryStandIn();
        Client.instance().register(Client.ServiceEnum.DELIVERY_SERVICE, new Client.PortFactory()
        {
            public IClientBase createPort(JobBiBusHeaders headers)
            {
                return new DeliveryPort(service, headers);
            }
        });
        current = service;
        return service;
    }

    /** The service the last {@link #register()} started, or null before any. */
    public static DeliveryStandIn current()
    {
        return current;
    }

    /** Every run and runSpecification received, in order (memos not sent included). */
    public synchronized List<DeliveryRecord> getDeliveries()
    {
        return new ArrayList<DeliveryRecord>(deliveries);
    }

    /** The request that published the news item of the task now shown, or null if none is. */
    public synchronized DeliveryRecord getNewsItem(String taskPath)
    {
        return newsItems.get(taskPath);
    }

    /** Checks a memo's options; each problem is one unstructured-data detail of the reply. */
    AsynchReply validate(Option[] options)
    {
        List<String> problems = MemoCheck.check(options);
        AsynchReply reply = new AsynchReply();
        reply.setStatus(AsynchReplyStatusEnum.conversationComplete);
        reply.setDetails(details(problems));
        return reply;
    }

    /**
     * Carries a request out and keeps it. A memo with problems is kept with them, not sent; the
     * port then answers the caller with a fault of those problems.
     */
    synchronized DeliveryRecord deliver(String operation, String objectPath, String specification, String user,
            String signer, ParameterValue[] parameters, Option[] options)
    {
        List<String> problems = new ArrayList<String>();
        DeliveryRecord.Kind kind = DeliveryRecord.kindOf(options);
        if (kind == DeliveryRecord.Kind.MEMO)
            problems = MemoCheck.check(options);
        DeliveryRecord record = new DeliveryRecord(deliveries.size() + 1, operation, objectPath, specification,
                user, signer, parameters, options, problems);
        deliveries.add(record);
        if (objectPath != null && kind == DeliveryRecord.Kind.NEWS_ITEM_CREATE)
            newsItems.put(objectPath, record);
        else if (objectPath != null && kind == DeliveryRecord.Kind.NEWS_ITEM_DELETE)
            newsItems.remove(objectPath);
        return record;
    }

    /** The reply of a request carried out: complete, its conversation open until released. */
    synchronized AsynchReply complete(DeliveryRecord record)
    {
        AsynchRequest request = new AsynchRequest();
        if (record.getObjectPath() != null)
            request.setObjectPath(new SearchPathSingleObject(record.getObjectPath()));
        request.setParameters(record.getParameters());
        request.setOptions(record.getOptions());
        AsynchReply reply = new AsynchReply();
        reply.setStatus(AsynchReplyStatusEnum.complete);
        reply.setPrimaryRequest(request);
        reply.setDetails(new AsynchDetail[0]);
        openConversations.put(request, reply);
        return reply;
    }

    /** The reply of an open conversation (the request is done, so it is complete). */
    synchronized AsynchReply waitFor(AsynchRequest request) throws SDKClientException
    {
        AsynchReply reply = openConversations.get(request);
        if (reply == null)
            throw new SDKClientException("The delivery service has no open conversation for this request.");
        return reply;
    }

    /** Ends an open conversation. */
    synchronized void release(AsynchRequest request) throws SDKClientException
    {
        if (openConversations.remove(request) == null)
            throw new SDKClientException("The delivery service has no open conversation for this request.");
    }

    private static AsynchDetail[] details(List<String> problems)
    {
        AsynchDetail[] details = new AsynchDetail[problems.size()];
        for (int i = 0; i < details.length; i++)
        {
            AsynchDetailUnstructuredData detail = new AsynchDetailUnstructuredData();
            detail.setData(new XmlEncodedXML(problems.get(i)));
            details[i] = detail;
        }
        return details;
    }
}
