/*
 * A leaf element that is written as a DA tag using the attributes and value it holds.
 */
package com.norbevia.asv.resultset.html;

import org.xml.sax.Attributes;

public class DA extends HTMLBase
{
    public DA(Attributes attributes)
    {
        super(attributes);
    }
}
