package com.norbevia.asv.formatters;

import com.norbevia.xts.ext.XTSExt;

import java.io.UnsupportedEncodingException;

/**
 * The URL Encode Formatter applies the XTSExt.urlencode to a string.
 * 
 */
public class URLEncodeFormatter extends Formatter
{
    /**
     * Returns null if XTSExt reports an unsupported encoding, so callers must handle a null
     * result.
     */
    public String format( String value )
    {
        String ret_value = null;
        
        try {
            ret_value = XTSExt.urlencode( value );
        }
        catch( UnsupportedEncodingException e ) {
            ;
        }
        
        return ret_value;
    }
}
