/*
 * A single output element built from the attributes of a SAX element. Attribute names and values
 * are kept in two parallel arrays in the order they arrived, and a Hashtable maps each name to its
 * index for lookup and replacement. write turns the element back into markup: the tag name comes
 * from the runtime subclass, values are encoded with XTSExt.htmlencode, and the text value becomes
 * the element body.
 */
package com.norbevia.asv.resultset.html;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;

import org.xml.sax.Attributes;

import com.norbevia.xts.ext.XTSExt;

public class HTMLBase
{
    protected String m_value;
    /**
     * Parallel to m_attribute_values: index i in both arrays belongs to one attribute, and write
     * emits the attributes in this order.
     */
    protected String[] m_attribute_names;
    protected String[] m_attribute_values;
    /**
     * Maps each attribute name to an Integer index into the two arrays.
     */
    protected Hashtable m_attribute_keys;
    
    public HTMLBase(Attributes attributes)
    {
        m_attribute_names = new String[attributes.getLength()];
        m_attribute_values = new String[attributes.getLength()];
        m_attribute_keys = new Hashtable();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            String attributeQName = attributes.getQName(i);
            String attributeValue = attributes.getValue(i);
            m_attribute_names[i] = attributeQName;
            m_attribute_values[i] = attributeValue;
            // If a qualified name repeats, the map keeps the later index, but both entries stay in
            // the arrays and both are written.
            m_attribute_keys.put(attributeQName,new Integer(i));
        }
    }
    
    public boolean hasAttribute(String attribute_name)
    {
        return m_attribute_keys.containsKey(attribute_name);
    }
    
    /**
     * Returns null when the attribute is absent.
     */
    public String getAttribute(String attribute_name)
    {
        String ret_value = null;
        if (hasAttribute(attribute_name))
        {
            int key = ((Integer)m_attribute_keys.get(attribute_name)).intValue();
            ret_value = m_attribute_values[key];
        }
        return ret_value;
    }
    
    public void setAttribute(String attribute_name,String value)
    {
        if (hasAttribute(attribute_name))
        {
            int key = ((Integer)m_attribute_keys.get(attribute_name)).intValue();
            m_attribute_values[key] = value;
        } 
        else 
        {
            // An unknown name grows both arrays by one. For example, with a and b at indexes 0 and
            // 1, setAttribute("c", "3") makes the arrays three long and maps c to 2.
            int i = m_attribute_names.length;
            String[] new_names = new String[i+1];
            String[] new_values = new String[i+1];
            System.arraycopy(m_attribute_names,0,new_names,0,i);
            System.arraycopy(m_attribute_values,0,new_values,0,i);
            new_names[i] = attribute_name;
            new_values[i] = value;
            m_attribute_names = new_names;
            m_attribute_values = new_values;
            m_attribute_keys.put(attribute_name,new Integer(i));            
        }
    }
    
    public void setValue(String value)
    {
        m_value = value;
    }
    
    public String getValue()
    {
        return m_value;
    }
    
    /**
     * The tag is the simple class name, e.g. com.norbevia.asv.resultset.html.OTI writes "<OTI".
     */
    public void write(Writer writer) throws IOException
    {
        String fullClassName = this.getClass().getName();
        int index = fullClassName.lastIndexOf(".");
        String className = fullClassName.substring(index+1);
        writer.write("<" + className);
        // getClass() names the runtime subclass, so each subclass is written with its own tag.
        for (int i=0; i < m_attribute_names.length; i++)
        {
            writer.write(" " + m_attribute_names[i] + "=\"" + XTSExt.htmlencode(m_attribute_values[i]) + "\"");
        }
        // A null value gives a self-closing tag, while any non-null value, even an empty one,
        // gives an open tag, the body and a closing tag.
        if (m_value != null)
        {
            writer.write(">" + XTSExt.htmlencode(m_value) + "</" + className + ">");
        }
        else
        {
            writer.write("/>");
        }
        writer.flush();
    }
    
}
