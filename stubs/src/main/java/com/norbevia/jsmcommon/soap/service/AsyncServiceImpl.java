// Stand-in for the platform's AsyncServiceImpl: serves a request as an asynchronous conversation (primary/secondary waits).
package com.norbevia.jsmcommon.soap.service;

import java.util.Iterator;

import org.dom4j.Element;
import org.dom4j.QName;

import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.pogo.async.AsyncContext;
import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;

/**
 * Serves a request of a handler as an asynchronous conversation.
 * <ul>
 * <li>A new request runs through the handler's invokeImpl on a worker thread. If it finishes
 * within the primary threshold (seconds) its response is the answer; otherwise the answer is an
 * asynch reply with status "working" whose primaryRequest carries the conversation id in
 * {@code conversationContext}.</li>
 * <li>A {@code wait} naming that conversation waits up to the secondary threshold: the answer is
 * the finished request's response (as the wait's response), or a "stillWorking" reply.</li>
 * <li>Any other request naming the conversation ({@code cancel}, {@code release}, ...) is served
 * at once as part of the conversation, so the service sees the conversation's context object;
 * {@code release} ends the conversation.</li>
 * </ul>
 */
public abstract class AsyncServiceImpl extends AsyncService
{
    /** Element of an asynch request that carries the conversation id. */
    public static final String CONVERSATION_CONTEXT = "conversationContext";

    private static final String WAIT = "wait";
    private static final String RELEASE = "release";

    private final BasicHandler handler;
    private final SDSCategory category;
    private final MessageContext context;

    public AsyncServiceImpl(BasicHandler handler, SDSCategory category, MessageContext context)
    {
        this.handler = handler;
        this.category = category;
        this.context = context;
    }

    /** @return seconds a new request is waited for before a "working" reply is given */
    protected abstract int getDefaultPrimaryThreshold();

    /** @return seconds a wait request waits before a "stillWorking" reply is given */
    protected abstract int getDefaultSecondaryThreshold();

    /**
     * Completes a status reply of a conversation that has not finished.
     *
     * @param resultElement the reply's result element (it holds the status already)
     * @param ac the conversation's context object and the message context being answered
     * @param status the reply status
     */
    protected abstract Element addAsynchDetail(Element resultElement, AsyncContext ac, String status);

    /**
     * @return the seconds the setting {@code key} names, or {@code defaultSeconds} without it
     */
    public int calculateThreshold(int defaultSeconds, String key)
    {
        int seconds = CRNProperties.getInstance().getIntProperty(key, defaultSeconds);
        return seconds < 0 ? defaultSeconds : seconds;
    }

    /**
     * Sets the {@code status} child of a reply's result element.
     */
    public void addStatusElement(Element resultElement, String status)
    {
        Element statusElement = resultElement.element("status");
        if (statusElement == null)
        {
            statusElement = resultElement.addElement("status");
        }
        statusElement.setText(status);
    }

    public void execute() throws PogoException
    {
        Object request = context.getProperty(MessageContext.REQUEST_ENVELOPE);
        if (!(request instanceof BIBusEnvelope))
        {
            throw new PogoException("The message context holds no request envelope");
        }
        Element body = ((BIBusEnvelope) request).getBody();
        Element operation = firstChild(body);
        if (operation == null)
        {
            // nothing to converse about: the handler answers it (with a fault)
            handler.invokeImpl(context);
            return;
        }

        Conversation conversation = Conversation.find(findConversationId(body));
        if (conversation == null)
        {
            answer(start(), operation, getDefaultPrimaryThreshold());
        }
        else if (WAIT.equals(operation.getName()))
        {
            answer(conversation, operation, getDefaultSecondaryThreshold());
        }
        else
        {
            context.setProperty(Conversation.ID, conversation.getId());
            try
            {
                handler.invokeImpl(context);
            }
            finally
            {
                if (RELEASE.equals(operation.getName()))
                {
                    Conversation.close(conversation.getId());
                }
            }
        }
    }

    /**
     * Opens a conversation and starts its request on a worker thread, in a context of its own.
     */
    private Conversation start()
    {
        final MessageContext workerContext = new MessageContext(context);
        workerContext.setProperty(MessageContext.RESPONSE_ENVELOPE, null);
        final Conversation conversation = Conversation.open(workerContext);
        Thread worker = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    handler.invokeImpl(workerContext);
                }
                catch (PogoException e)
                {
                    fail(workerContext, e);
                }
                catch (RuntimeException e)
                {
                    fail(workerContext, e);
                }
                finally
                {
                    conversation.markFinished();
                }
            }
        }, "conversation-" + conversation.getId());
        worker.setDaemon(true);
        worker.start();
        return conversation;
    }

    private void fail(MessageContext workerContext, Exception e)
    {
        SDSLogger.getLogger(category).log(SDSLevel.ERROR, e);
        workerContext.setFault(new Fault(e.toString()));
    }

    /**
     * Answers the current request with the conversation's response if it finishes within the
     * given seconds, else with a status reply.
     */
    private void answer(Conversation conversation, Element operation, int seconds)
    {
        if (conversation.await(seconds))
        {
            Conversation.close(conversation.getId());
            MessageContext workerContext = conversation.getWorkerContext();
            BIBusEnvelope response = (BIBusEnvelope) workerContext.getProperty(MessageContext.RESPONSE_ENVELOPE);
            if (workerContext.getFault() != null)
            {
                context.setFault(workerContext.getFault());
            }
            else
            {
                context.setProperty(MessageContext.RESPONSE_ENVELOPE,
                        answering(response == null ? new BIBusEnvelope() : response, operation));
            }
        }
        else
        {
            String status = conversation.firstAnswer() ? AsynchReplyStatusEnum.working.getValue()
                    : AsynchReplyStatusEnum.stillWorking.getValue();
            context.setProperty(MessageContext.RESPONSE_ENVELOPE, statusReply(conversation, operation, status));
        }
    }

    /**
     * Makes a finished request's response the response of the operation being answered (a wait
     * gets the run's response as its waitResponse). A fault stays as it is.
     */
    private static BIBusEnvelope answering(BIBusEnvelope response, Element operation)
    {
        Element responseElement = firstChild(response.getBody());
        String name = operation.getName() + "Response";
        if (responseElement != null && !"Fault".equals(responseElement.getName())
                && !name.equals(responseElement.getName()))
        {
            responseElement.setQName(new QName(name, responseElement.getNamespace()));
        }
        return response;
    }

    private BIBusEnvelope statusReply(Conversation conversation, Element operation, String status)
    {
        BIBusEnvelope envelope = new BIBusEnvelope();
        Element response = envelope.getBody().addElement(
                new QName(operation.getName() + "Response", operation.getNamespace()));
        Element result = response.addElement("result");
        addStatusElement(result, status);
        result.addElement("primaryRequest").addElement(CONVERSATION_CONTEXT).setText(conversation.getId());
        addAsynchDetail(result, new AsyncContext(conversation.getContextObject(), context), status);
        return envelope;
    }

    private static Element firstChild(Element element)
    {
        Iterator children = element.elementIterator();
        return children.hasNext() ? (Element) children.next() : null;
    }

    /**
     * @return the text of the first conversationContext element under the element, or null
     */
    private static String findConversationId(Element element)
    {
        for (Iterator children = element.elementIterator(); children.hasNext();)
        {
            Element child = (Element) children.next();
            if (CONVERSATION_CONTEXT.equals(child.getName()))
            {
                return child.getTextTrim();
            }
            String id = findConversationId(child);
            if (id != null)
            {
                return id;
            }
        }
        return null;
    }
}
