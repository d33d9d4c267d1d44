// Stand-in for the dispatcher's (pogo) handler pool: the handlers of one engine, by name.
package com.norbevia.pogo.pdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The handlers one {@link PogoEngine} hosts, looked up by name.
 */
public class HandlerPool
{
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    /**
     * Adds a handler under a name; the handler takes that name.
     */
    public synchronized void add(String name, Handler handler)
    {
        handler.setName(name);
        handlers.put(name, handler);
    }

    /**
     * @return the handler registered under the name, or null
     */
    public synchronized Handler find(String name)
    {
        return handlers.get(name);
    }
}
