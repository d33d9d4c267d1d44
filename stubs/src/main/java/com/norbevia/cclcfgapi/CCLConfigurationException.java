// Stand-in for the platform's configuration failure CCLConfigurationException (cclcfgapi).
package com.norbevia.cclcfgapi;

/** The settings could not be read. */
public class CCLConfigurationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CCLConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
