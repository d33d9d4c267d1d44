// Part of the stand-in for the platform's asynchronous conversations: one conversation and the registry of them.
package com.norbevia.jsmcommon.soap.service;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.norbevia.pogo.pdk.MessageContext;

/**
 * One asynchronous conversation: the request running on its worker thread, the object the
 * service stored for it, and whether the worker has finished. Conversations are kept by id until
 * their final answer is given or they are released.
 */
final class Conversation
{
    /**
     * Property naming the conversation a request belongs to: set on the pogo message context by
     * {@link AsyncServiceImpl}, passed on to the Axis message context by {@link AxisServiceHandler}.
     */
    static final String ID = "async.conversation";

    private static final Map<String, Conversation> CONVERSATIONS = new HashMap<String, Conversation>();

    private final String id;
    private final MessageContext workerContext;
    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile Object contextObject;
    private boolean answered;

    private Conversation(String id, MessageContext workerContext)
    {
        this.id = id;
        this.workerContext = workerContext;
    }

    /**
     * Registers a new conversation for a request served in the given context.
     */
    static Conversation open(MessageContext workerContext)
    {
        Conversation conversation = new Conversation(UUID.randomUUID().toString(), workerContext);
        workerContext.setProperty(ID, conversation.id);
        synchronized (CONVERSATIONS)
        {
            CONVERSATIONS.put(conversation.id, conversation);
        }
        return conversation;
    }

    static Conversation find(String id)
    {
        if (id == null)
        {
            return null;
        }
        synchronized (CONVERSATIONS)
        {
            return CONVERSATIONS.get(id);
        }
    }

    static void close(String id)
    {
        synchronized (CONVERSATIONS)
        {
            CONVERSATIONS.remove(id);
        }
    }

    String getId()
    {
        return id;
    }

    /** The context the worker serves the request in; it holds the response when finished. */
    MessageContext getWorkerContext()
    {
        return workerContext;
    }

    Object getContextObject()
    {
        return contextObject;
    }

    void setContextObject(Object contextObject)
    {
        this.contextObject = contextObject;
    }

    void markFinished()
    {
        finished.countDown();
    }

    /**
     * Waits up to the given seconds for the worker to finish.
     *
     * @return true when it has finished
     */
    boolean await(int seconds)
    {
        try
        {
            return finished.await(Math.max(0, seconds), TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return finished.getCount() == 0;
        }
    }

    /**
     * Records that a status reply was given.
     *
     * @return true the first time (the reply then says "working", later ones "stillWorking")
     */
    synchronized boolean firstAnswer()
    {
        boolean first = !answered;
        answered = true;
        return first;
    }
}
