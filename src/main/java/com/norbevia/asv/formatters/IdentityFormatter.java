/*
 * Formatter returning its input unchanged; FormatterPair uses it by default.
 */
package com.norbevia.asv.formatters;

public class IdentityFormatter extends Formatter
{
    public String format( String value ) {
        return value;
    }    
}
