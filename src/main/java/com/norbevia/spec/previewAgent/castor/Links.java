package com.norbevia.spec.previewAgent.castor;

import java.util.Vector;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Links.
 */
public class Links implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _linkList
     */
    private java.util.Vector _linkList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Links() {
        super();
        // Created eagerly, so an unset list reads as empty rather than null.
        _linkList = new Vector();
    } //-- com.norbevia.spec.previewAgent.castor.Links()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLink
     * 
     * @param vLink
     */
    public void addLink(Link vLink)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends; a null entry is stored as is.
        _linkList.addElement(vLink);
    } //-- void addLink(com.norbevia.spec.previewAgent.castor.Link) 

    /**
     * Method addLink
     * 
     * @param index
     * @param vLink
     */
    public void addLink(int index, Link vLink)
        throws java.lang.IndexOutOfBoundsException
    {
        // Shifts later links up. Index equal to the count appends; a larger or negative index
        // throws.
        _linkList.insertElementAt(vLink, index);
    } //-- void addLink(int, com.norbevia.spec.previewAgent.castor.Link) 

    /**
     * Method enumerateLink
     */
    public java.util.Enumeration enumerateLink()
    {
        // Live view; changes during iteration show through.
        return _linkList.elements();
    } //-- java.util.Enumeration enumerateLink() 

    /**
     * Method getLink
     * 
     * @param index
     */
    public Link getLink(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _linkList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (Link) _linkList.elementAt(index);
    } //-- com.norbevia.spec.previewAgent.castor.Link getLink(int) 

    /**
     * Method getLink
     */
    public Link[] getLink()
    {
        int size = _linkList.size();
        // Fresh array of shared Link objects; changing its slots does not alter this list.
        Link[] mArray = new Link[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Link) _linkList.elementAt(index);
        }
        return mArray;
    } //-- com.norbevia.spec.previewAgent.castor.Link[] getLink() 

    /**
     * Method getLinkCount
     */
    public int getLinkCount()
    {
        return _linkList.size();
    } //-- int getLinkCount() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // The ValidationException and its reason are discarded.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeAllLink
     */
    public void removeAllLink()
    {
        _linkList.removeAllElements();
    } //-- void removeAllLink() 

    /**
     * Method removeLink
     * 
     * @param index
     */
    public Link removeLink(int index)
    {
        // Read before removal so it can be returned. A bad index throws with the list unchanged.
        java.lang.Object obj = _linkList.elementAt(index);
        _linkList.removeElementAt(index);
        return (Link) obj;
    } //-- com.norbevia.spec.previewAgent.castor.Link removeLink(int) 

    /**
     * Method setLink
     * 
     * @param index
     * @param vLink
     */
    public void setLink(int index, Link vLink)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _linkList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _linkList.setElementAt(vLink, index);
    } //-- void setLink(int, com.norbevia.spec.previewAgent.castor.Link) 

    /**
     * Method setLink
     * 
     * @param linkArray
     */
    public void setLink(Link[] linkArray)
    {
        //-- copy array
        _linkList.removeAllElements();
        // Cleared first, so a null array throws only after the old links are gone.
        for (int i = 0; i < linkArray.length; i++) {
            _linkList.addElement(linkArray[i]);
        }
    } //-- void setLink(com.norbevia.spec.previewAgent.castor.Link[]) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static java.lang.Object unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Returns Object; the cast guarantees a Links instance.
        return (Links) Unmarshaller.unmarshal(Links.class, reader);
    } //-- java.lang.Object unmarshal(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
