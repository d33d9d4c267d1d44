// Stand-in for the dispatcher's (pogo) Handler: a named element of the dispatcher's handler pool.
package com.norbevia.pogo.pdk;

/**
 * A handler known to the dispatcher. Its name is given when it is added to the engine's
 * {@link HandlerPool}; a handler may sit under a parent handler.
 */
public class Handler
{
    private final Handler parent;
    private String name;

    public Handler()
    {
        this(null);
    }

    public Handler(Handler parent)
    {
        this.parent = parent;
    }

    public Handler getParent()
    {
        return parent;
    }

    /**
     * @return the name the handler was registered under, or null before registration
     */
    public String getName()
    {
        return name;
    }

    void setName(String name)
    {
        this.name = name;
    }
}
