/*
 * A leaf element that is written as an OTI tag, with its value as the body text.
 */
package com.norbevia.asv.resultset.html;

import org.xml.sax.Attributes;

public class OTI extends HTMLBase
{
    public OTI(Attributes attributes)
    {
        super(attributes);
    }
    
}
