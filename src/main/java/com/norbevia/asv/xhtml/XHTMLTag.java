package com.norbevia.asv.xhtml;

import com.norbevia.asv.formatters.Formatter;
import com.norbevia.asv.formatters.IdentityFormatter;

import java.io.PrintStream;
import java.util.Iterator;

import org.xml.sax.Attributes;

/**
* A module encapsulating a single XHTML tag.  A tag is part of an XHTML parse tree and can contain children
 * on the tree
 * 
 */
public class XHTMLTag extends XHTMLNode
{
    //
    // Constructors
    //
    
    /**
     * Constructor
     * 
     * @param qName [IN] Qualified name of the tag to encapsulate
     * @param attributes [IN] Attributes set on the tag
     */
    public XHTMLTag(String qName, Attributes attributes)
    {
        super(qName, attributes);
    }
    
    //
    //Public interface
    //
    
    /**
     * Gets the text representation of the tag, with encoding and decoding applications done via user supplied formatters
     * 
     * @param encoder [IN] An XMLFormatter that deals in encoding XHTML entity data
     * @param decoder [IN] An XMLFormatter that deals in decoding XHTML entity data
     * @return the string representation of the node and its tag using the notions of encoding and decoding
     */
    public XHTMLGetTextResult getText(Formatter encoder, Formatter decoder)
    {
        XHTMLGetTextResult  ret_value = new XHTMLGetTextResult();
        
        // A childless tag is written as a self-closing start tag with no end tag. buildStartTag
        // and buildEndTag use the same hasChildren test, so they must change together.
        ret_value.append(new XHTMLGetTextResult(buildStartTag(encoder)));
        
        if(hasChildren())
        {
            Iterator            it = childIterator();
            
            while(it.hasNext())
            {
                XHTMLNode   node = (XHTMLNode)it.next();
                
                // Children are rendered recursively with the same encoder and decoder, in child
                // order.
                ret_value.append(node.getText(encoder, decoder));
            }
            
            ret_value.append(new XHTMLGetTextResult(buildEndTag(encoder)));
        }
        
        return ret_value;
    }
    
    /**
     * Shallow-copies this node.
     */
    XHTMLNode shallowCopy() {
        // The constructor gets null attributes, and the remaining base state is taken from this
        // node by copyBase.
        XHTMLTag newTag = new XHTMLTag(this.qName(), null);
        newTag.copyBase(this);
        return newTag;
    }
    
    /**
     * Creates a string representation of the tag, indented to a specified amount
     * 
     * @param indent [IN] The indent level of the representation
     * @param   ps[IN] The print stream the tag is to be written to
     */
    protected void private_display(int indent, PrintStream ps)
    {
        indent(indent, ps);
        
        // Only the root, which has no parent, gets a ROOT:START marker line at its own indent
        // before the tag.
        if(getParent() == null)
        {
            ps.println("ROOT:START");
            indent(indent, ps);
        }
        
        ps.println(buildStartTag(new IdentityFormatter()));
        
        if(hasChildren())
        {
            Iterator            it = childIterator();
            
            while(it.hasNext())
            {
                XHTMLNode       node = (XHTMLNode)it.next();
                
                // Each level indents two more than its parent: the root at 0, its children at 2,
                // grandchildren at 4.
                node.private_display(indent + 2, ps);
            }
            
            indent(indent, ps);
            // The end tag is printed only for tags with children, to match the self-closing form
            // used otherwise.
            ps.println(buildEndTag(new IdentityFormatter()));
        }
    }
    
    //
    //Support methods
    //
    
    /**
     * Builds a starting string representation of the tag
     * 
     * @param   formatter[IN] A formatter that formats the node and attributes to the desired state.
     * @return the starting tag value
     */
    private String buildStartTag(Formatter formatter)
    {
        StringBuffer    startTag = new StringBuffer("");
        
        startTag.append("<");
        startTag.append(formatter.format(this.qName()));
        // The formatted attribute text is appended directly after the name, with no separator
        // added here.
        startTag.append(attributes().getText(formatter));
        
        if(hasChildren())
        {
            startTag.append(">");
        }
        else
        {
            startTag.append("/>");
        }
    
        return startTag.toString();
    }
    
    /**
     * Builds an ending string representation of the tag
     * 
     * @param   formatter[IN] A formatter that formats the node and attributes to the desired state.
     * @return the final tag value
     */
    private String buildEndTag(Formatter formatter)
    {
        StringBuffer    endTag = new StringBuffer("");
        
        if(hasChildren())
        {
            endTag.append("</");
            endTag.append(formatter.format(this.qName()));
            endTag.append(">");
        }
        
        // This is empty for a childless tag, whose start tag already closed itself.
        return endTag.toString();
    }
}
