/*
 * A container element written as a DRI tag that wraps one or more HTMLBase elements.
 */
package com.norbevia.asv.resultset.html;

import org.xml.sax.Attributes;

public class DRI extends HTMLBaseContainer
{
    public DRI(Attributes attributes)
    {
        super(attributes);
    }
    
    /**
     * Appends the element rather than replacing one; getBASE returns only the first.
     */
    public void setHTMLBase(HTMLBase base)
    {
        addChild(base);
    }
    
    public HTMLBase getBASE()
    {
        return getChild(0);
    }
}
