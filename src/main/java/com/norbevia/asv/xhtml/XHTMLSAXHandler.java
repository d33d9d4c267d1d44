package com.norbevia.asv.xhtml;

import com.norbevia.asv.formatters.IdentityFormatter;

import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Callback receivers for SAX parser events.  The XHTML SAX parser fires the methods exposed in this module as it
 * encounters various aspects of XHTML (or in our context, a subset of XHTML).
 */
public class XHTMLSAXHandler extends DefaultHandler
{
    //
    //Member variables.
    //
    /**
     * The entry point for the XHTML parse tree
     */
    private XHTMLTag    m_root;
    /**
     * A collection used to history the path through the XHTML parse tree
     * that needs to be traversed
     */
    private Stack       m_stack;
    /**
     * The last text node found
     */
    private XHTMLTextNode m_lastTextNode;
    /**
     * A formatter used to read back the unchanged text of a text node
     */
    private IdentityFormatter  m_identity;
    /**
     * A collection of elements allowed in the constructed XHTML parse tree
     */
    private Set   m_allowed_elements;
    
    /**
     * Default constructor
     */
    public XHTMLSAXHandler()
    {
        // An empty allow-list means every element is kept, because both allow checks return true
        // when the set is empty.
        m_root          = null;
        m_stack         = new Stack();
        m_lastTextNode  = null;
        m_identity      = new IdentityFormatter();
        m_allowed_elements = new TreeSet();
    }
    
    /**
     * Constructor for creating a list of allowed XHTML elements on the parse tree
     * 
     * @param allowed_elements [IN] A collections of allowed XHTML elements
     */
    public XHTMLSAXHandler(Set allowed_elements)
    {
        m_root              = null;
        m_stack             = new Stack();
        m_lastTextNode      = null;
        m_identity          = new IdentityFormatter();
        // The caller's set is stored, not copied, so later changes to it alter filtering. It must
        // not be null, since both allow checks call size() on it.
        m_allowed_elements  = allowed_elements;
    }
    
    /**
     * Gets the 'root' node of the XHTML parse tree returned from the SAX parser
     * 
     * @return The 'root' of the returned parse tree
     */
    public XHTMLTag getRoot()
    {
        return m_root;
    }
    
    /**
     * Callback from the SAX parser upon encountering character content
     * 
     * @param ch [IN] Content of an XHTML tag
     * @param start [IN] Start index of the content string
     * @param length [IN] Length of the content string
     */
    public void characters(char[] ch, int start, int length)
    {
        //Don't process any nodes that are in any subtags under a disallowed element
        if(isParentAllowed())
        {
            String  data = new String(ch, start, length);
            //If there's a lastTextNode, then we must be collecting text delivered in several pieces
            if(m_lastTextNode != null)
            {
                // The identity formatter reads back the stored text unchanged, so earlier pieces
                // are not re-encoded when the next piece is appended.
                m_lastTextNode.setText(m_lastTextNode.getText(m_identity, m_identity) + data);
            }
            else
            {
                XHTMLTextNode   textNode = new XHTMLTextNode();
                
                textNode.setText(data);
                
                ((XHTMLTag)m_stack.peek()).addChildNode(textNode);
                
                // This node stays current until the next start or end tag resets it, so text on
                // either side of a tag goes into separate nodes.
                m_lastTextNode = textNode;
            }
        }
    }
    
    /**
     * Callback from the SAX parser upon encountering an end tag
     * 
     * @param uri [IN] The Namespace URI, or the empty string if the namespace processing is not being performed.
     * @param localName [IN] the local name (without prefix), or the empty string if Namespace processing is not being performed.
     * @param qName [IN] the qualified name (with prefix), or the empty string if qualified names are not available.
     */
    public void endElement(String uri, String localName, String qName)
    {
        // Text after a closing tag must start a new node rather than extend the text inside the
        // closed element.
        m_lastTextNode = null;
        //If this tag is the tag at the top of the stack, pop it
        if(((XHTMLTag)m_stack.peek()).qName().equals(qName))
        {
            // Disallowed elements were never pushed, so their end tags leave the stack unchanged.
            m_stack.pop();
        }
    }
    
    /**
     * Callback from the SAX parser upon encountering some starting tags.
     * 
     * @param uri [IN] the Namespace URI, or the empty string if the namespace processing is not being performed.
     * @param localName [IN] the local name (without prefix), or the empty string if Namespace processing is not being performed.
     * @param qName [IN] the qualified name (with prefix), or the empty string if qualified names are not available.
     * @param attributes [IN] the attributes attached to the element.  If there are no attributes, it shall be an empty Attributes object.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        XHTMLTag                tag = null;
        
        m_lastTextNode = null;
        // The first element always becomes the root, whatever the allow-list holds.
        if(m_root == null)
        {
            tag = new XHTMLTag(qName, attributes);
            m_root = tag;
            m_stack.push(tag);
        }
        //Only process the element if it is allowed in the tree being constructed
        else if(isElementAllowed(qName))
        {
            // The tag is pushed so its descendants attach to it and find it when checking their
            // ancestors.
            tag = new XHTMLTag(qName, attributes);
            ((XHTMLTag)m_stack.peek()).addChildNode(tag);
            m_stack.push(tag);
        }
    }
    
    /**
     * Determines whether the element being parsed is in the list of allowed elements
     *
     * @param qName [IN] The qualified name of the XHTML element being parsed
     * @return 'true' if the element being evaluated is in the list of allowed elements, 'false' otherwise
     */
    private boolean isElementAllowed(String qName)
    {
        if(m_allowed_elements.size() == 0)
        {
            return true;
        }
        
        // An element outside the list is still kept when any open ancestor is listed, so the whole
        // subtree under an allowed element survives.
        boolean ret_value = false;
        
        if(m_allowed_elements.contains(qName))
        {
            ret_value = true;
        }
        else
        {
            ret_value = isParentAllowed();
        }
        
        return ret_value;
    }
    
    /**
     * Determines whether nodes above the currently processed node are allowed for processing or not
     * 
     * @return 'true' if the node above the node being processed has been deemed to be allowed for processing
     */
    private boolean isParentAllowed()
    {
        if(m_allowed_elements.size() == 0)
        {
            return true;
        }
        
        boolean                 ret_value = false;
        // Any listed element anywhere on the stack of open tags is enough, and the scan stops at
        // the first match.
        Iterator                it = m_stack.iterator();
        
        while(it.hasNext() && !ret_value)
        {
            XHTMLTag            parent = (XHTMLTag)it.next();
            
            if(m_allowed_elements.contains(parent.qName()))
            {
                ret_value = true;
            }
        }
        
        return ret_value;
    }
}
