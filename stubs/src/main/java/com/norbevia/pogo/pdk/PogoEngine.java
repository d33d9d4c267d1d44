// Stand-in for the dispatcher's (pogo) engine: what a handler gets in compose_impl.
package com.norbevia.pogo.pdk;

/**
 * The dispatcher engine that hosts the handlers.
 */
public class PogoEngine
{
    private final HandlerPool handlerPool = new HandlerPool();

    public HandlerPool getHandlerPool()
    {
        return handlerPool;
    }
}
