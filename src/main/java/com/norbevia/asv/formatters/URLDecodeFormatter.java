package com.norbevia.asv.formatters;

import com.norbevia.xts.ext.XTSExt;

import java.io.UnsupportedEncodingException;

/**
 * The URL Decode Formatter applies the XTSExt.urldecode to a string.
 * 
 */
public class URLDecodeFormatter extends Formatter
{
    /**
     * Returns null if XTSExt reports an unsupported encoding, so callers must handle a null
     * result.
     */
    public String format( String value )
    {
        String ret_value = null;
        
        try {
            ret_value = XTSExt.urldecode( value );
        }
        catch( UnsupportedEncodingException e ) {
            ;
        }
        
        return ret_value;
    }
}
