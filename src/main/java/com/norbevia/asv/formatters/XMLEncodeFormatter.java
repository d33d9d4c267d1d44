/*
 * Formatter returning the value passed through XTSExt.xmlencode.
 */
package com.norbevia.asv.formatters;

import com.norbevia.xts.ext.XTSExt;

public class XMLEncodeFormatter extends Formatter
{
    public String format( String value )
    {
        return XTSExt.xmlencode( value );
    }
}
