/*
 * Base for string transformations; each subclass defines format.
 */
package com.norbevia.asv.formatters;

public abstract class Formatter
{
    abstract public String format( String value );
}
