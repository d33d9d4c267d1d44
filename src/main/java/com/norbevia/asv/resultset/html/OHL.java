/*
 * A container element written as an OHL tag that wraps OTI children.
 */
package com.norbevia.asv.resultset.html;

import org.xml.sax.Attributes;

public class OHL extends HTMLBaseContainer
{
    public OHL(Attributes attributes)
    {
        super(attributes);
    }
    
    public void setOTI(OTI oti)
    {
        addChild(oti);
    }
    
    /**
     * Returns the first child cast to OTI, or null if there are no children.
     */
    public OTI getOTI()
    {
        return (OTI)getChild(0);
    }
    
}
