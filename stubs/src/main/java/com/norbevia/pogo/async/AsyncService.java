// Stand-in for the dispatcher's (pogo) AsyncService: a request a handler serves as an asynchronous conversation.
package com.norbevia.pogo.async;

import com.norbevia.pogo.pdk.PogoException;

/**
 * A request that its handler serves asynchronously (see {@link Asyncable}). The dispatcher calls
 * {@link #execute()} in place of the handler's invokeImpl; when it returns, the request's message
 * context holds the response envelope.
 */
public abstract class AsyncService
{
    public abstract void execute() throws PogoException;
}
