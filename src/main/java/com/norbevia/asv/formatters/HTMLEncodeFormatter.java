/*
 * Formatter returning the value passed through XTSExt.htmlencode.
 */
package com.norbevia.asv.formatters;

import com.norbevia.xts.ext.XTSExt;

public class HTMLEncodeFormatter extends Formatter
{
    public String format( String value )
    {
        return XTSExt.htmlencode( value );
    }
}
