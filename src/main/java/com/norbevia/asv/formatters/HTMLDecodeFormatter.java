/*
 * Formatter returning the value passed through XTSExt.htmldecode.
 */
package com.norbevia.asv.formatters;

import com.norbevia.xts.ext.XTSExt;

public class HTMLDecodeFormatter extends Formatter
{
    public String format( String value )
    {
        return XTSExt.htmldecode( value );
    }
}
