// Stand-in for the dispatcher's (pogo) SOAPException: a text is not a readable SOAP envelope.
package com.norbevia.pogo.pdk;

public class SOAPException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SOAPException(String message)
    {
        super(message);
    }

    public SOAPException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
