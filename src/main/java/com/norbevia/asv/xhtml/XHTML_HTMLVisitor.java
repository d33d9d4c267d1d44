package com.norbevia.asv.xhtml;

import com.norbevia.asv.formatters.FormatterPair;
import com.norbevia.asv.formatters.IdentityFormatter;
import com.norbevia.asv.formatters.XMLDecodeFormatter;
import com.norbevia.asv.formatters.XMLEncodeFormatter;
import com.norbevia.asv.resultset.ResultSetLinePieces;
import com.norbevia.asv.resultset.ResultSetMessageBuilder;
import com.norbevia.asv.resultset.ResultSetPartition;
import com.norbevia.asv.resultset.ResultSetTypeEnum;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A module that transforms an XHTML parse tree into an XHTML parse tree that can be converted into an HTML file
 * that has the correct replications of Asynchronous Subscription content
 * 
 */
public class XHTML_HTMLVisitor implements IXHTML_Visitor
{
    //
    // Member variables
    //
    
    /**
     * Element and attribute names recognised in the parse tree
     */
    private static final String M_LOCALNAME_BODY = "BODY";
    /**
     * Tag and attribute names are upper-cased with Locale.ENGLISH before comparing with these
     * constants. Matching therefore ignores case and does not depend on the default locale's case
     * rules.
     */
    private static final String M_LOCALNAME_META = "META";
    private static final String M_LOCALNAME_TR   = "TR";
    private static final String M_LOCALNAME_LI   = "LI";
    private static final String M_LOCALNAME_P    = "P";
    private static final String M_LOCALNAME_A    = "A";
    
    private static final String M_ATTRIBUTENAME_HREF = "HREF";
    /**
     * This is used as an exact lookup key and is not compared case-insensitively.
     */
    private static final String M_META_ATTRIBUTE_NAME = "name";
    /**
     * It is matched as a substring, so the marker may appear inside longer text.
     */
    private static final String M_META_ATTRIBUTE_USER_HTML = "user-entered-html-email-body";
    
    /**
     * A result set partition used as the scope that the replicator defines
     */
    private ResultSetPartition      m_replicatePartition;
    /**
     * A type of replication to be applied to the nodes within the scope of the replication system
     */
    private ResultSetTypeEnum       m_replicateType;
    /**
     * A collection of nodes in the XHTML parse tree that are considered to be topics
     */
    private ArrayList               m_topicNodes;
    /**
     * The <BODY> part of the XHTML file
     */
    private XHTMLNode               m_bodyNode;
    /**
     * Set once any META tag visited carries the marker; end() uses it to decide which processing path runs.
     */
    private boolean                 m_processAsHTML;
    private IdentityFormatter       m_identity;
    
    //
    // Constructors
    //
    
    /**
     * Constructor
     * 
     * @param partition [IN] Defines the scope to be used for the replication operation
     * @param type [IN]Defines the replication type to use for the replication operation
     */
    public XHTML_HTMLVisitor(ResultSetPartition partition, ResultSetTypeEnum type)
    {
        m_replicatePartition    = partition;
        m_replicateType         = type;
        m_topicNodes            = new ArrayList();
        m_processAsHTML         = false;
        m_identity              = new IdentityFormatter();
    }
    
    //
    //Public interface
    //
        
    /**
     * Initializes the visitor for an iteration over a set of XHTML nodes
     */
    public void start()
    {
    }
    
    /**
     * Tells the visitor that the iteration is over
     */
    public void end()
    {
        // This runs only after the whole tree has been visited, so the topic nodes, the body node
        // and the META flag are all known.
        if(m_processAsHTML)
        {
            processAsHTML();
        }
        else
        {
            processAsText();
        }
    }
    
    /**
     * Receives an XHTML parse tree node and processes accordingly
     * 
     * @param node [IN] The IXHTML node accepted from the visited parse tree to transform
     */
    public void acceptNode(XHTMLNode node)
    {
        //If it's a text node, check whether or not it's a topic and save the topic for later processing
        if(node instanceof XHTMLTextNode && isTopicTextNode((XHTMLTextNode)node))
        {
            // Topics are only collected here; the tree is rewritten later, in end().
            m_topicNodes.add(node);
        }
        
        if(node instanceof XHTMLTag)
        {
            XHTMLTag    tag = (XHTMLTag)node;
            
            //Is it a meta tag - process accordingly if the text was originally authored in HTML
            if(tag.qName().toUpperCase(Locale.ENGLISH).equals(M_LOCALNAME_META))
            {
                String  attribute = tag.attributes().getAttribute(M_META_ATTRIBUTE_NAME);
                
                // A META without the marker leaves the flag as it is, so a later ordinary META does
                // not turn HTML processing off again.
                m_processAsHTML = m_processAsHTML || isTextOriginated(attribute);
            }
            
            //Is the tag a <BODY> part - if so, then record the node for later processing
            if(tag.qName().toUpperCase(Locale.ENGLISH).equals(M_LOCALNAME_BODY))
            {
                // If several BODY tags are visited, the last one is kept.
                m_bodyNode = node;
            }
            
            //Is it a <A>?  If so, check if it's a link with an associated topic
            if(tag.qName().toUpperCase(Locale.ENGLISH).equals(M_LOCALNAME_A))
            {
                Iterator    it = tag.attributes().attributeNameIterator();
                
                while(it.hasNext())
                {
                    String  attributeName = (String)it.next();
                    
                    if(attributeName.toUpperCase(Locale.ENGLISH).equals(M_ATTRIBUTENAME_HREF))
                    {
                        String  attributeValue = tag.attributes().getAttribute(attributeName);
                        
                        // An A tag is recorded once for each HREF-named attribute whose value is a
                        // topic.
                        if(isTopic(attributeValue))
                        {
                            m_topicNodes.add(node);
                        }
                    }
                }
            }
        }
    }
    
    //
    //Support methods
    //
    
    /**
     * Determines whether the original text of the email was authored in HTML originally 
     * 
     * @param text [IN] The text determined to be the originated type for the email
     * @return 'true' if the email was originally authored in HTML, 'false' otherwise
     */
    private static boolean isTextOriginated(final String text)
    {
        boolean result = false;
        
        if(text != null && text.indexOf(M_META_ATTRIBUTE_USER_HTML) >= 0)
        {
            result = true;
        }
        
        return result;
    }

    /**
     * Rebuilds the body of an HTML string as a generated message, converting line breaks
     * to newlines for the message builder and back again afterwards
     * 
     * @param htmlBody [IN] The string to transform
     * @return The transformed HTML string
     */
    private String manipulateText(String htmlBody) 
    {
        // Text authored as HTML, or text lacking a body start or end tag, is returned unchanged.
        String result = htmlBody;
        
        //Don't attempt processing of the text if it has been originated as HTML
        if(!isTextOriginated(htmlBody))
        {
            // Indices found in the lower-cased copy are applied to the original string.
            String lowerText = htmlBody.toLowerCase();
            int  startBodyIndex = lowerText.indexOf("<body");
            int  endBodyIndex = lowerText.indexOf("</body");
            
            if(startBodyIndex >= 0 && endBodyIndex >= 0) //reasonable check for good data
            {
                // startBodyIndex moves past the closing bracket of the body start tag. For
                // "<html><body>x</body></html>" it goes from 6 to 12, so the body text is "x".
                StringBuffer  manipulatedHTML = new StringBuffer(); 
                // jump ahead to after the body identifier
                startBodyIndex = lowerText.indexOf('>', startBodyIndex) + 1;
                //get the body subset of the string
                String text = htmlBody.substring(startBodyIndex, endBodyIndex);
                
                // Break tags written exactly as <br/>, in any letter case, become newlines before
                // the message builder sees the text. Other break forms are left as they are.
                text = text.replaceAll("<[bB][rR]/>", "\n");

                //Create a message from the body text
                ResultSetMessageBuilder    message_builder = new ResultSetMessageBuilder(m_replicatePartition, ResultSetTypeEnum.HTML, text,
                        new FormatterPair(new XMLEncodeFormatter(), new IdentityFormatter()));
                String                    generatedBody = message_builder.getMessage();
                
                // Every newline in the generated message becomes <br/>, including newlines that
                // were already in the body text.
                generatedBody = generatedBody.replaceAll("\n", "<br/>");

                // The prefix keeps everything up to and including the body start tag, and the suffix starts
                // at "</body", so only the body content is replaced.
                manipulatedHTML.append(htmlBody.substring(0, startBodyIndex));
                manipulatedHTML.append(generatedBody);
                manipulatedHTML.append(htmlBody.substring(endBodyIndex, htmlBody.length()));
                
                result = manipulatedHTML.toString();
            }
        }

        return result;
    }
    
    /**
     * Processes the parse tree as if the email was originated as text
     */
    private void processAsText()
    {
        //Get the text of the <BODY> part of the parse tree
        XHTMLGetTextResult  bodyResult = m_bodyNode.getText(new XMLEncodeFormatter(), new XMLDecodeFormatter());
        // The XML encoder escapes the body text so it can be parsed again below.
        String              bodyText = bodyResult.getText();
        
        //Manipulate the text of the <BODY> part of the parse tree
        bodyText = manipulateText(bodyText);
        
        XHTMLNode               parentNode = m_bodyNode.getParent();
        // The old body is detached before the rebuilt one is added to the same parent.
        parentNode.removeChildNode(m_bodyNode);
        
        //Process the new <BODY> collection back into XHTML parse tree structures
        XHTMLSAXHandler         handler = new XHTMLSAXHandler();
        // A handler with no allow-list keeps every element of the rebuilt body.
        XHTML                   XHTML_processor = new XHTML(new StringReader(bodyText), handler);
        
        XHTML_processor.parse();
        
        // The body text begins with the body's own start tag, so the parsed root is the rebuilt
        // BODY element.
        XHTMLNode               messageRootNode = handler.getRoot();
        
        parentNode.addChildNode(messageRootNode);
    }
    
    /**
     * Processes the parse tree as if the email was originally authored in HTML
     */
    private void processAsHTML()
    {
        //Create a replication node for each occurrence of any node
        //that is identified as a 'Topic'
        ArrayList           replicatorNodes = new ArrayList();
        
        //Create a replication node for all appropriate nodes
        //in m_topicNodes;
        int                 isz = m_topicNodes.size();
        
        // All replicators are placed before any nesting check, because a later topic may wrap an
        // ancestor of an earlier one.
        for(int i = 0; i < isz; i++)
        {
            setReplicator((XHTMLNode)m_topicNodes.get(i), replicatorNodes);
        }
        
        //'Nested' replication isn't allowed - must 'turn off' any nested instances
        int jsz = replicatorNodes.size();
        
        // Only replicators created at TR, LI or P are in this list. A BODY replicator is never
        // switched off, so any listed replicator lying inside one stops replicating.
        for(int j = 0; j < jsz; j++)
        {
            XHTMLReplicationNode    replicatorNode = (XHTMLReplicationNode)replicatorNodes.get(j);
            
            if(replicatorHasReplicatorAncestor(replicatorNode))
            {
                replicatorNode.setReplicate(false);
            }
        }
    }
    
    /**
     * Places a replication node at the appropriate place in an XHTML parse tree
     * 
     * @param node [IN/OUT] The node to place the replication node at
     * @param replicatorNodes [IN/OUT] A collection of replicator nodes stored for later processing
     */
    private void setReplicator(XHTMLNode node, List replicatorNodes)
    {
        if(node.qName().toUpperCase(Locale.ENGLISH).equals(M_LOCALNAME_BODY))
        {
            Iterator        iterator;

            //Create a replicator that encompasses everything in the body
            
            //Is the child a replicator?
            iterator = node.childIterator();
            
            // A body whose only child is already a replication node was wrapped by an earlier
            // topic and is left as it is.
            int                 childCount = 0;
            XHTMLNode           childNode = null;
            
            while(iterator.hasNext())
            {
                childCount++;
                childNode = (XHTMLNode)iterator.next();
            }
            
            //If the body doesn't already have the entire body as a replication node
            //Then create the replication node and place it in position and remove each child and place them into the replicator node
            if(childCount != 1 || !(childNode instanceof XHTMLReplicationNode))
            {
                // The children are detached first, then the replicator becomes the body's only
                // child, and then the children are moved into it in their original order.
                List                        childNodes = node.orphanChildNodes();
                XHTMLReplicationNode        replicatorNode = new XHTMLReplicationNode(m_replicatePartition, m_replicateType);

                node.addChildNode(replicatorNode);
                
                Iterator                    iterator2 = childNodes.iterator();
                
                while(iterator2.hasNext())
                {
                    childNode = (XHTMLNode)iterator2.next();
                    replicatorNode.addChildNode(childNode);
                }
            }
        }
        else if(!node.qName().toUpperCase(Locale.ENGLISH).equals(M_LOCALNAME_BODY) && 
            (node.qName().toUpperCase(Locale.ENGLISH).equals(M_LOCALNAME_TR) ||
             node.qName().toUpperCase(Locale.ENGLISH).equals(M_LOCALNAME_LI) ||
             node.qName().toUpperCase(Locale.ENGLISH).equals(M_LOCALNAME_P)))
        {
            // A parent that is already a replication node means this row, item or paragraph was
            // wrapped by an earlier topic. Wrapping it again would nest replicators.
            XHTMLNode       parent = node.getParent();
            
            //Place the replicator nodes 'at' the node identified as a topic node if its parent is not
            //already a replicator node
            if(!(parent instanceof XHTMLReplicationNode))
            {
                XHTMLReplicationNode        replicatorNode = new XHTMLReplicationNode(m_replicatePartition, m_replicateType);

                replicatorNode.setUnique(true);
                // The replicator takes the node's place under its parent before the node is moved
                // under the replicator.
                node.getParent().replaceNode(node, replicatorNode);
                replicatorNode.addChildNode(node);
                replicatorNodes.add(replicatorNode);
            }
        }
        //Keep progressing up the tree of nodes until we eventually hit a <BODY> tag in order to
        //create a replication node at one of the levels of the tree above the node recognized as a topic
        else if(node.getParent() != null)
        {
            // Topics outside any TR, LI or P climb up to BODY. A node with none of these ancestors
            // and no BODY above it gets no replicator.
            setReplicator(node.getParent(), replicatorNodes);
        }
    }
    
    /**
     * Traverses up an XHTML parse tree node to determine whether any ancestor is a replication node
     * 
     * @param start_node [IN] The node from which to start traversing up the parse tree
     * @return 'true' if a replication node has been encountered above the start node, 'false' otherwise
     */
    private boolean replicatorHasReplicatorAncestor(XHTMLNode start_node)
    {
        boolean     ret_value = false;
        XHTMLNode   node = start_node;
        
        // The walk starts from the parent, so the start node itself never counts. The loop ends at
        // the root or at the first replication node.
        while((node = node.getParent()) != null && !ret_value)
        {
            if(node instanceof XHTMLReplicationNode)
            {
                ret_value = true;
            }
        }
        
        return ret_value;
    }
    
    /**
     * Determines whether an XHTML parse tree text node falls into the scope of the replication operation
     * 
     * @param text_node [IN] The text node to determine if its within the scope of the replication operation
     * @return 'true' if the node is part of the replication scope, 'false' otherwise
     */
    private boolean isTopicTextNode(XHTMLTextNode text_node)
    {
        // Identity formatters read the stored text unchanged before it is tested.
        String  text = text_node.getText(m_identity, m_identity).toString();
        
        return isTopic(text);
    }
    
    /**
     * Determines whether a string falls into the scope of the replication operation
     * 
     * @param text [IN] String to determine whether it is a topic or not
     * @return 'true' if the string is a topic, 'false' otherwise
     */
    private boolean isTopic(String text)
    {
        ResultSetLinePieces linePieces = new ResultSetLinePieces(text);

        // Text counts as a topic when its ResultSetLinePieces are not constant.
        return !linePieces.isConstant();
    }
}
