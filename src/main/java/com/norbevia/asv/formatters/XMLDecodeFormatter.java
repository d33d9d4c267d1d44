/*
 * Formatter returning the value passed through XTSExt.xmldecode.
 */
package com.norbevia.asv.formatters;

import com.norbevia.xts.ext.XTSExt;

public class XMLDecodeFormatter extends Formatter
{
    public String format( String value )
    {
        return XTSExt.xmldecode( value );
    }
}
