/*
 * Appends "..." to the value after applying the wrapped formatter, if one was given; the
 * no-argument form only appends.
 */
package com.norbevia.asv.formatters;

public class EllipsisFormatter extends Formatter
{
    private Formatter m_formatter;
    
    public EllipsisFormatter( Formatter formatter )
    {
        m_formatter = formatter;
    }
    
    public EllipsisFormatter()
    {
    }
    
    public String format( String value )
    {
        if ( m_formatter != null )
        {
            value = m_formatter.format( value );
        }
        return value + "..."; 
    }
}
