/*
 * Base of an XHTML element tree in which each node has a qualified name, attributes, an ordered
 * child list, a link to its parent and its index in that parent's list. Insert, remove, replace
 * and orphan keep the parent and index consistent, and positional edits rely on the index.
 * Subclasses supply text rendering, display and shallow copying. deepCopy, visit and attribute
 * search recurse over the children in order.
 */
package com.norbevia.asv.xhtml;

import com.norbevia.asv.formatters.Formatter;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public abstract class XHTMLNode
{
  private XHTMLNode    m_parent;
  /**
   * Null until the first child is added.
   */
  private ArrayList      m_children;
  private String         m_qName;
  private XHTMLAttributes m_attributes;
  /**
   * Index in the parent's child list, or -1 when detached; insert and remove depend on it matching
   * the list.
   */
  private int            m_pos = -1;

  public XHTMLNode(String qName,Attributes attributes)
  {
    m_qName          = qName;
    m_attributes     = new XHTMLAttributes(attributes);
  }

  public String qName()
  {
    return m_qName;
  }

  public XHTMLAttributes attributes()
  {
    return m_attributes;
  }

  public void addChildNode(XHTMLNode node)
  {
    if(m_children == null)
    {
      m_children = new ArrayList();
    }

    m_children.add(node);
    node.m_parent = this;
    // The new child goes last, so its index is size - 1.
    node.m_pos    = m_children.size() - 1;
  }

  public void addChildNode(XHTMLNode node,XHTMLNode refNode)
  {
    if(refNode == null)
    {
      addChildNode(node);
    }
    else
    {
      // Inserts before refNode, which must be a current child, shifting it and later siblings;
      // e.g. inserting n before index 1 of [a,b,c] gives [a,n,b,c], and then every index is
      // renumbered.
      m_children.add(refNode.m_pos,node);
      node.m_parent = this;

      int isz = m_children.size();

      // reset pos member of nodes in children list
      for(int i = 0; i < isz; ++i)
      {
        ((XHTMLNode)m_children.get(i)).m_pos = i;
      }
    }
  }

  public void removeChildNode(XHTMLNode node)
  {
    // Removes by the stored index, so node must be a current child of this node; later siblings
    // shift down and are renumbered below.
    m_children.remove(node.m_pos);
    node.m_parent = null;
    node.m_pos    = -1;

    int isz = m_children.size();

    // reset pos member of nodes in children list
    for(int i = 0; i < isz; ++i)
    {
      ((XHTMLNode)m_children.get(i)).m_pos = i;
    }
  }

  public boolean hasChildren()
  {
    return m_children != null && m_children.size() > 0;
  }

  public List orphanChildNodes()
  {
    // The old list is handed over rather than copied, and a fresh empty list replaces it.
    List ret_value = m_children == null ? new ArrayList() : m_children;

    m_children = new ArrayList();

    for(Iterator it = ret_value.iterator(); it.hasNext();)
    {
      XHTMLNode node = (XHTMLNode)it.next();
      node.m_parent  = null;
      node.m_pos     = -1;
    }

    return ret_value;
  }

  /**
   *  <P>For the XHTMLNode that oldNode is a child of, notify the node
   *  that newNode will be replacing oldNode.
   *
   *  <P>Replaces oldNode with newNode in the parent node's children list.</P>
   *
   *  @param oldNode the node to be removed.
   *  @param newNode the node to be inserted.
   */
  public void replaceNode(XHTMLNode oldNode,XHTMLNode newNode)
  {
    int pos = oldNode.m_pos;
    // oldNode keeps its own parent and index fields unchanged.
    m_children.set(pos,newNode);

    newNode.m_parent = this;
    newNode.m_pos    = pos;
  }

  public Iterator childIterator()
  {
    Iterator it = null;

    if(hasChildren())
    {
      // Returns null when there are no children, which is why callers check hasChildren first.
      it = m_children.iterator();
    }

    return it;
  }

  public abstract XHTMLGetTextResult getText(Formatter encoder,Formatter decoder);

  public void display(PrintStream ps)
  {
    private_display(0,ps);
  }

  public void visit(IXHTML_Visitor visitor)
  {
    visitor.start();
    visitAll(visitor);
    visitor.end();
  }

  public XHTMLNode deepCopy()
  {
    // The subclass copies the name, attributes and its own fields; children are copied recursively
    // and appended in their original order.
    XHTMLNode clone = shallowCopy();

    if(hasChildren())
    {
      for(Iterator it = childIterator(); it.hasNext();)
      {
        XHTMLNode childNode = (XHTMLNode)it.next();
        XHTMLNode childCopy = childNode.deepCopy();
        clone.addChildNode(childCopy);
      }
    }

    return clone;
  }

  public List findAttributeValuePair(String name,String value)
  {
    ArrayList ret_value = new ArrayList();
    findAttributeValuePair(name,value,ret_value);
    return ret_value;
  }

  private void findAttributeValuePair(String name,String value,List collector)
  {
    if(attributes().hasAttribute(name))
    {
      // Exact, case-sensitive String match, with matches collected in pre-order, parent before
      // children.
      if( attributes().getAttribute(name).equals(value) )
      {
        collector.add(this);
      }
    }

    if(hasChildren())
    {
      for(Iterator it = childIterator(); it.hasNext();)
      {
        XHTMLNode node = (XHTMLNode)it.next();

        node.findAttributeValuePair(name,value,collector);
      }
    }
  }

  abstract XHTMLNode shallowCopy();

  protected void copyBase(XHTMLNode original)
  {
    m_qName      = original.m_qName;
    // The copy gets its own attribute map, so edits on the copy don't reach the original.
    m_attributes = original.m_attributes.shallowCopy();
  }

  protected void visitAll(IXHTML_Visitor visitor)
  {
    // Pre-order: the visitor sees the node itself before its children.
    visitor.acceptNode(this);

    if(hasChildren())
    {
      for(Iterator it = childIterator(); it.hasNext();)
      {
        XHTMLNode node = (XHTMLNode)it.next();

        node.visitAll(visitor);
      }
    }
  }

  protected XHTMLNode getParent()
  {
    return m_parent;
  }

  protected XHTMLNode getRoot()
  {
    XHTMLNode node = this;

    while(node.getParent() != null)
    {
      node = node.getParent();
    }

    return node;
  }

  protected abstract void private_display(int indent,PrintStream ps);

  protected void indent(int indent,PrintStream ps)
  {
    for(int i = 0; i < indent; ++i)
    {
      // Prints one space per unit, e.g. indent 4 prints four spaces.
      ps.print(" ");
    }
  }
}
