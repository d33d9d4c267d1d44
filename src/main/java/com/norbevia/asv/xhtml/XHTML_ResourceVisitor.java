package com.norbevia.asv.xhtml;

import com.norbevia.asv.formatters.IdentityFormatter;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * This class parses the XHTML template and collects the resources it references: the sources of OIMG elements and the text of cssUrl elements.
 */
public class XHTML_ResourceVisitor implements IXHTML_Visitor
{

	/**
	 * Called before starting the visitor
	 */
	public void start()
	{
		// A TreeSet keeps resources sorted and collapses duplicates. start() must run before
		// acceptNode(), which needs this set.
		m_resources = new TreeSet();
	}

	/**
	 * Ending the visitor. Do nothing.
	 */
	public void end()
	{
		// NOTHING TO DO... .
	}

	/**
	 * We are accepting each node in the tree here, so we could see if it references a resource and if it does we collect it in this class.
	 * 
	 * @param nodeToAccept
	 *            The XHTML node to accept and check for resources.
	 */
	public void acceptNode(XHTMLNode nodeToAccept)
	{
		// Element names are matched case-sensitively. An OIMG contributes only its src attribute.
		if (nodeToAccept.qName().equals(OIMG_ELEMENT))
		{
			m_resources.add(nodeToAccept.attributes().getAttribute(M_SRC_ATTRIBUTE));
		}
		if (nodeToAccept.qName().equals(CSSURL_ELEMENT))
		{
			Iterator childIterator = nodeToAccept.childIterator();
			
			// Only direct text children of cssUrl are read. Each text child is added as its own
			// entry.
			while(childIterator.hasNext()){
				
				XHTMLNode childNode = (XHTMLNode)childIterator.next();
				if (childNode instanceof XHTMLTextNode) {
					XHTMLTextNode textNode = (XHTMLTextNode) childNode;
					// Identity formatters return the text unchanged, so the URL is collected
					// exactly as written.
					XHTMLGetTextResult textResult = textNode.getText(new IdentityFormatter(), new IdentityFormatter());
					String actualTextOyVez = textResult.getText();
					
					m_resources.add(actualTextOyVez);
					
				}
			}
		}
	}

	/**
	 * Gets an iterator that is useful after the iteration traversal to retrieve the sorted list of resources that were used by this template.
	 * 
	 * @return Iterator with the list of resources used by this template
	 */
	public Iterator resourceIterator()
	{
		// The iterator is in sorted order, and it is only complete after the traversal finishes.
		return m_resources.iterator();
	}

	// Collected image sources and CSS URLs:
	private TreeSet m_resources;

	// Element names for checking if a node is a CSS URL or an OIMG:
	public static final String CSSURL_ELEMENT = "cssUrl";
	public static final String OIMG_ELEMENT = "OIMG";
	private static final String M_SRC_ATTRIBUTE = "src";

}
