// Stand-in for the dispatcher's (pogo) Asyncable: a handler that can serve requests asynchronously.
package com.norbevia.pogo.async;

import com.norbevia.pogo.pdk.MessageContext;

public interface Asyncable
{
    /**
     * @return the service that runs this request asynchronously, or null when the handler's
     *         invokeImpl is to serve it synchronously
     */
    AsyncService getAsyncRequest(MessageContext context);
}
