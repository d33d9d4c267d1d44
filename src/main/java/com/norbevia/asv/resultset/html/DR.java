/*
 * A container element written as a DR tag that holds DRI children in the order they were added.
 */
package com.norbevia.asv.resultset.html;

import org.xml.sax.Attributes;

public class DR extends HTMLBaseContainer
{
    public static final String DR_LAYOUTCLASS = "layoutClass";
    public DR(Attributes attributes)
    {
        super(attributes);
    }
    public void addDRI(DRI dri)
    {
        addChild(dri);
    }
    
    /**
     * Casts the child to DRI, so every child must have been added as a DRI.
     */
    public DRI getDRI(int i)
    {
        return (DRI)getChild(i);
    }
    
    public int numDRIs()
    {
        return numChildren();
    }
    
    
}
