// Stand-in for the platform's AsyncConversation: carries an asynchronous service request on until it is no longer working.
package com.norbevia.jsmcommon.soap.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.ports.ConversationPort;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;

/**
 * The client side of an asynchronous conversation with a service: given the first reply of a
 * request, it calls the service's {@code wait} with the reply's primary request for as long as
 * the reply says "working" or "stillWorking", and returns the first reply that does not. Each
 * reply goes to the status listeners. {@link #cancel()} stops the conversation after the call in
 * progress and tells the listeners.
 */
public class AsyncConversation
{
    /** Pause between two waits, so a service that answers at once is not called in a tight loop. */
    private static final long POLL_PAUSE_MILLIS = 100;

    private final List<AsyncConversationStatusListener> listeners =
            new CopyOnWriteArrayList<AsyncConversationStatusListener>();
    private volatile boolean cancelled;

    public void addStatusListener(AsyncConversationStatusListener listener)
    {
        listeners.add(listener);
    }

    public void cancel()
    {
        cancelled = true;
        for (AsyncConversationStatusListener listener : listeners)
        {
            listener.onConversationCancel();
        }
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public AsynchReply doWaitConversation(ConversationPort port, AsynchReply reply)
            throws LocalizableException, EMFSecurityException
    {
        AsynchReply current = report(reply);
        while (isWorking(current) && !cancelled)
        {
            pause();
            current = report(port.wait(current.getPrimaryRequest(), null, null));
        }
        return current;
    }

    /**
     * Carries the conversation on like doWaitConversation, then releases it on the service
     * unless the service closed it already (status conversationComplete).
     */
    public AsynchReply doConversationWithRelease(ServiceAPI port, AsynchReply reply)
            throws LocalizableException, EMFSecurityException
    {
        AsynchReply current = doWaitConversation(port, reply);
        if (current != null && current.getPrimaryRequest() != null
                && !AsynchReplyStatusEnum.conversationComplete.equals(current.getStatus()))
        {
            port.release(current.getPrimaryRequest());
        }
        return current;
    }

    private AsynchReply report(AsynchReply reply) throws LocalizableException
    {
        if (reply != null)
        {
            for (AsyncConversationStatusListener listener : listeners)
            {
                listener.updateConversationStatus(reply, reply.getStatus());
            }
        }
        return reply;
    }

    private static boolean isWorking(AsynchReply reply)
    {
        if (reply == null || reply.getPrimaryRequest() == null)
        {
            return false;
        }
        AsynchReplyStatusEnum status = reply.getStatus();
        return AsynchReplyStatusEnum.working.equals(status) || AsynchReplyStatusEnum.stillWorking.equals(status);
    }

    private static void pause()
    {
        try
        {
            Thread.sleep(POLL_PAUSE_MILLIS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
