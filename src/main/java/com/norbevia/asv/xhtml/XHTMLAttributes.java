/*
 * Holds an element's attributes as a map from qualified name to value and renders them back as
 * markup text. The map is created only once a first attribute exists, either from the SAX
 * Attributes at construction or from setAttribute. Every reader therefore treats a null map as
 * empty.
 */
package com.norbevia.asv.xhtml;

import com.norbevia.asv.formatters.Formatter;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

import org.xml.sax.Attributes;

public class XHTMLAttributes
{
  /**
   * Null until an attribute exists; keys and values are Strings.
   */
  private Hashtable m_attributes;

  public XHTMLAttributes(Attributes attributes)
  {
    if(attributes != null && attributes.getLength() > 0)
    {
      m_attributes = buildHashTable(attributes.getLength());

      for(int i = 0; i < attributes.getLength(); ++i)
      {
        String attributeQName = attributes.getQName(i);
        String attributeValue = attributes.getValue(i);

        // A repeated qualified name keeps the last value put.
        m_attributes.put(attributeQName,attributeValue);
      }
    }
  }

  public boolean hasAttribute(String attribute_name)
  {
    return m_attributes == null ? false : m_attributes.containsKey(attribute_name);
  }

  public boolean hasAttributeValue(String attribute_value)
  {
    return m_attributes == null ? false : m_attributes.containsValue(attribute_value);
  }

  public String getAttribute(String attribute_name)
  {
    String ret_value = null;

    if( hasAttribute(attribute_name) )
    {
      ret_value = (String)m_attributes.get(attribute_name);
    }

    return ret_value;
  }

  public void setAttribute(String attribute_name,String value)
  {
    if(m_attributes == null)
    {
      // A capacity of 2 is doubled to 4 by buildHashTable.
      m_attributes = buildHashTable(2);
    }

    m_attributes.put(attribute_name,value);
  }

  public String getText(Formatter formatter)
  {
    StringBuffer ret_value = new StringBuffer("");

    if(m_attributes != null)
    {
      // Order follows Hashtable iteration, not document order, and each pair gets a leading space,
      // e.g. class=a renders as ' class="a"'.
      for(Iterator it = m_attributes.keySet().iterator(); it.hasNext();)
      {
        String key = (String)it.next();
        String value = (String)m_attributes.get(key);
  
        ret_value.append(" ");
        ret_value.append(formatter.format(key));
        ret_value.append("=");
        ret_value.append("\"");
        ret_value.append(formatter.format(value));
        ret_value.append("\"");
      }
    }

    return ret_value.toString();
  }

  public Iterator attributeNameIterator()
  {
    if(m_attributes == null)
    {
      // Returns an empty iterator rather than null, so callers can loop without a null check.
      return Collections.EMPTY_SET.iterator();
    }

    return m_attributes.keySet().iterator();
  }

  XHTMLAttributes shallowCopy()
  {
    // Starts empty, and the keys and String values are reinserted into a new map, so later
    // setAttribute calls on either object leave the other unchanged.
    XHTMLAttributes copy = new XHTMLAttributes(null);

    if(m_attributes != null)
    {
      for(Iterator it = m_attributes.keySet().iterator(); it.hasNext();)
      {
        String key = (String)it.next();
        String value = (String)m_attributes.get(key);
        copy.setAttribute(key,value);
      }
    }

    return copy;
  }

  private Hashtable buildHashTable(int capacity)
  {
    // The table is sized to twice the attribute count, e.g. 3 attributes give an initial capacity
    // of 6.
    return new Hashtable(2 * capacity);
  }
}
