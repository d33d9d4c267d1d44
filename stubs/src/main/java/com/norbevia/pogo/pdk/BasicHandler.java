// Stand-in for the dispatcher's (pogo) BasicHandler: the life cycle a service handler implements.
package com.norbevia.pogo.pdk;

/**
 * A service handler. The dispatcher calls, in order: {@link #compose_impl}, {@link #configure},
 * {@link #initialize}, {@link #start}; then {@link #invokeImpl} for each request; {@link #suspend}
 * / {@link #resume} or {@link #reconfigure} while it runs; {@link #stop} and {@link #dispose} at
 * shutdown.
 */
public abstract class BasicHandler extends Handler
{
    protected BasicHandler(Handler parent)
    {
        super(parent);
    }

    /** Gives the handler the engine that hosts it. */
    public abstract void compose_impl(PogoEngine engine) throws PogoException;

    public abstract void configure(Configuration configuration);

    public abstract void reconfigure(Configuration configuration);

    public abstract void initialize();

    /**
     * Serves one request: reads the request envelope of the context and leaves the response
     * envelope (or a fault) in it.
     */
    public abstract void invokeImpl(MessageContext context) throws PogoException;

    public abstract void start();

    public abstract void suspend(boolean immediately);

    public abstract void resume();

    public abstract void stop();

    public abstract void dispose();
}
