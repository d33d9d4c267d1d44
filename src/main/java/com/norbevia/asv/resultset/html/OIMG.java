/*
 * An image element whose value is kept in the "source" attribute rather than as body text.
 */
package com.norbevia.asv.resultset.html;

import org.xml.sax.Attributes;

public class OIMG extends HTMLBase
{
    public static final String SOURCE = "source";
    public OIMG(Attributes attributes)
    {
        super(attributes);
    }
    
    /**
     * m_value stays null, so write gives a self-closing tag that carries the source attribute.
     */
    public void setValue(String value)
    {
        setAttribute(SOURCE,value);
    }
    
    public String getValue()
    {
        return getAttribute(SOURCE);
    }
}
