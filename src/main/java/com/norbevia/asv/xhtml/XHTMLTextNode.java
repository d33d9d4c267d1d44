package com.norbevia.asv.xhtml;

import com.norbevia.asv.formatters.Formatter;

import java.io.PrintStream;

/**
 * A module encapsulating a single XHTML node on a parse tree
 * 
 * 
 */
public class XHTMLTextNode extends XHTMLNode
{
    //
    //Member variables
    //
    /**
     * The text of the XHTML text node
     */
    private String  m_text;
    
    /**
     * Default constructor
     */
    public XHTMLTextNode()
    {
        // Text nodes carry the fixed name "#text" and no attributes.
        super("#text", null);
    }
    
    //
    //Public interface
    //
    
    /**
     * Sets the text of the text node
     * 
     * @param text [IN] The text to set the node to
     */
    public void setText(String text)
    {
        m_text = text;
    }
    
    /**
     * Used to obtain a formatted string version of this node
     * 
     * @param encoder [IN] XMLFormatter used to internally represent this node
     * @param decoder [IN] XMLFormatter used to inform the user of this nodes contents
     * @return Returns a XHTMLGetTextResult object that represents text information in terms of encoding and decoding
     */
    public XHTMLGetTextResult getText(Formatter encoder, Formatter decoder)
    {
        // Only the encoder is applied; the decoder is not used for text.
        return new XHTMLGetTextResult(encoder.format(m_text));
    }
    
    /**
     * Shallow-copies this node.
     */
    XHTMLNode shallowCopy() {
        XHTMLTextNode clone = new XHTMLTextNode();
        clone.copyBase(this);
        // Strings are immutable, so sharing the text reference is enough for the copy.
        clone.m_text = this.m_text;
        return clone;
    }
    
    /**
     * Used for writing a formatted string of the text to a stream
     * 
     * @param indent [IN] Amount of indentation the text is to have when it's written to the stream
     * @param ps [IN] Print stream the text is to be written to
     */
    protected void private_display(int indent, PrintStream ps)
    {
        indent(indent, ps);
        // The text is written raw, without any formatter, between <TEXT> markers.
        ps.println("<TEXT>" + m_text + "</TEXT>");
    }
}
