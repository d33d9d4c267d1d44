// Stand-in for the dispatcher's (pogo) AsyncContext: what an asynchronous conversation knows when it answers.
package com.norbevia.pogo.async;

import com.norbevia.pogo.pdk.MessageContext;

/**
 * The state of an asynchronous conversation when a reply is built: the object the service stored
 * for the conversation, and the message context of the request being answered.
 */
public class AsyncContext
{
    private final Object contextObj;
    private final MessageContext messageContext;

    public AsyncContext(Object contextObj, MessageContext messageContext)
    {
        this.contextObj = contextObj;
        this.messageContext = messageContext;
    }

    public Object getContextObj()
    {
        return contextObj;
    }

    public MessageContext getMessageContext()
    {
        return messageContext;
    }
}
