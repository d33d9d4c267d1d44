/*
 * Doubles every single quote in the value so it can sit inside a quoted SQL literal. For example,
 * O'Neil becomes O''Neil, and an empty string returns empty.
 */
package com.norbevia.asv.formatters;

public class SQLQuoteFormatter extends Formatter
{
    private static String m_QUOTE = "'";
    
    public String format( String value )
    {
        String ret_value = "";

        while( value.length() > 0 ) {
            int pos = value.indexOf( m_QUOTE );
            if ( pos == -1 ) {
                ret_value += value;
                value = "";
            }
            else {
                ret_value += value.substring( 0, pos );
                ret_value += m_QUOTE;
                ret_value += m_QUOTE;
                
                value = value.substring( pos+1 );
            }
        }

        return ret_value;
    }
}
