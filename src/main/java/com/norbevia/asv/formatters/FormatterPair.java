/*
 * Holds an encoder and a decoder formatter and applies them through encode and decode. The
 * no-argument constructor uses identity formatters for both, so values pass through unchanged.
 */
package com.norbevia.asv.formatters;

public class FormatterPair
{
    private Formatter m_encoder;
    private Formatter m_decoder;
    
    public FormatterPair()
    {
        m_encoder = new IdentityFormatter();
        m_decoder = new IdentityFormatter();
    }
    
    public FormatterPair( Formatter encoder, Formatter decoder )
    {
        m_encoder = encoder;
        m_decoder = decoder;
    }
    
    public Formatter encoder()
    {
        return m_encoder;
    }
    
    public Formatter decoder()
    {
        return m_decoder;
    }
    
    public String encode( String value ) { return m_encoder.format( value ); }
    public String decode( String value ) { return m_decoder.format( value ); }
}
