/*
 * An element that holds child elements, created lazily in insertion order. write emits this
 * element's own tag and attributes, then writes each child recursively inside it. A value set on
 * the container is passed down to all of its children.
 */
package com.norbevia.asv.resultset.html;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import org.xml.sax.Attributes;

import com.norbevia.xts.ext.XTSExt;

public class HTMLBaseContainer extends HTMLBase
{
    private ArrayList m_children;
    
    public HTMLBaseContainer(Attributes attributes)
    {
        super(attributes);
    }
    
    public void addChild(HTMLBase child)
    {
        if (m_children == null)
        {
            m_children = new ArrayList();
        }
        m_children.add(child);
    }
    
    /**
     * Stores nothing on the container itself; the value goes to every current child, and children
     * added later do not receive it.
     */
    public void setValue(String value)
    {
        for (int i = 0; i < numChildren(); i++)
        {
            ((HTMLBase)m_children.get(i)).setValue(value);
        }
    }
    
    public int numChildren()
    {
        return (m_children == null ? 0 : m_children.size());
    }
    
    public HTMLBase getChild(int i)
    {
        // Returns null when there are no children or the index is past the end; a negative index
        // is passed on to ArrayList.
        return (m_children == null || i >= m_children.size() ? null : (HTMLBase)m_children.get(i));
    }
    
    public void write(Writer writer) throws IOException
    {
        String fullClassName = this.getClass().getName();
        int index = fullClassName.lastIndexOf(".");
        String className = fullClassName.substring(index+1);
        writer.write("<" + className);
        for (int i=0; i < m_attribute_names.length; i++)
        {
            writer.write(" " + m_attribute_names[i] + "=\"" + XTSExt.htmlencode(m_attribute_values[i]) + "\"");
        }
        // Always written with open and close tags, even when there are no children; the
        // container's own value is not written.
        writer.write(">");
        
        for (int j = 0; j < numChildren(); j++)
        {
            getChild(j).write(writer);
        }
        
        writer.write("</" + className + ">");
        writer.flush();
        
    }
}
