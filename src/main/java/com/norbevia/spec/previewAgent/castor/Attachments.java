/*
 * Holds an ordered list of Attachment entries and converts it to and from XML through the Castor
 * Marshaller and Unmarshaller. All accessors share one Vector that is created in the constructor.
 * The index-based getter and setter check for negative indexes themselves, while the add, insert
 * and remove methods rely on the Vector's own index checks. Validation goes through a Castor
 * Validator, and isValid turns a validation failure into false.
 */
package com.norbevia.spec.previewAgent.castor;

import java.util.Vector;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Attachments.
 */
public class Attachments implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _attachmentList
     */
    private java.util.Vector _attachmentList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Attachments() {
        super();
        // The list is created here and never replaced, so the other methods use it without a null
        // check; a new instance reports a count of 0.
        _attachmentList = new Vector();
    } //-- com.norbevia.spec.previewAgent.castor.Attachments()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAttachment
     * 
     * @param vAttachment
     */
    public void addAttachment(Attachment vAttachment)
        throws java.lang.IndexOutOfBoundsException
    {
        _attachmentList.addElement(vAttachment);
    } //-- void addAttachment(com.norbevia.spec.previewAgent.castor.Attachment) 

    /**
     * Method addAttachment
     * 
     * @param index
     * @param vAttachment
     */
    public void addAttachment(int index, Attachment vAttachment)
        throws java.lang.IndexOutOfBoundsException
    {
        // Later entries shift up by one; for example, inserting at 1 into a list of size 2 moves
        // the old entry at 1 to index 2.
        _attachmentList.insertElementAt(vAttachment, index);
    } //-- void addAttachment(int, com.norbevia.spec.previewAgent.castor.Attachment) 

    /**
     * Method enumerateAttachment
     */
    public java.util.Enumeration enumerateAttachment()
    {
        // The enumeration walks the live Vector rather than a copy, so changes made during
        // iteration show through.
        return _attachmentList.elements();
    } //-- java.util.Enumeration enumerateAttachment() 

    /**
     * Method getAttachment
     * 
     * @param index
     */
    public Attachment getAttachment(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _attachmentList.size())) {
            // Negative indexes are rejected here before the Vector is read.
            throw new IndexOutOfBoundsException();
        }
        
        return (Attachment) _attachmentList.elementAt(index);
    } //-- com.norbevia.spec.previewAgent.castor.Attachment getAttachment(int) 

    /**
     * Method getAttachment
     */
    public Attachment[] getAttachment()
    {
        // Builds a snapshot array, so later list changes do not alter it, though the Attachment
        // objects themselves are shared.
        int size = _attachmentList.size();
        Attachment[] mArray = new Attachment[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Attachment) _attachmentList.elementAt(index);
        }
        return mArray;
    } //-- com.norbevia.spec.previewAgent.castor.Attachment[] getAttachment() 

    /**
     * Method getAttachmentCount
     */
    public int getAttachmentCount()
    {
        return _attachmentList.size();
    } //-- int getAttachmentCount() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        // Only ValidationException maps to false; any other exception from validation propagates
        // to the caller.
        try {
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
     * Method removeAllAttachment
     */
    public void removeAllAttachment()
    {
        _attachmentList.removeAllElements();
    } //-- void removeAllAttachment() 

    /**
     * Method removeAttachment
     * 
     * @param index
     */
    public Attachment removeAttachment(int index)
    {
        // The element is read before removal so that it can be returned; an index outside the list
        // fails here and leaves the list unchanged.
        java.lang.Object obj = _attachmentList.elementAt(index);
        _attachmentList.removeElementAt(index);
        return (Attachment) obj;
    } //-- com.norbevia.spec.previewAgent.castor.Attachment removeAttachment(int) 

    /**
     * Method setAttachment
     * 
     * @param index
     * @param vAttachment
     */
    public void setAttachment(int index, Attachment vAttachment)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _attachmentList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place without shifting the others.
        _attachmentList.setElementAt(vAttachment, index);
    } //-- void setAttachment(int, com.norbevia.spec.previewAgent.castor.Attachment) 

    /**
     * Method setAttachment
     * 
     * @param attachmentArray
     */
    public void setAttachment(Attachment[] attachmentArray)
    {
        //-- copy array
        _attachmentList.removeAllElements();
        // The list is cleared before the loop runs, so a null array throws NullPointerException
        // and leaves the list empty.
        for (int i = 0; i < attachmentArray.length; i++) {
            _attachmentList.addElement(attachmentArray[i]);
        }
    } //-- void setAttachment(com.norbevia.spec.previewAgent.castor.Attachment[]) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static java.lang.Object unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The declared return type is Object, so callers must cast the result back to Attachments.
        return (Attachments) Unmarshaller.unmarshal(Attachments.class, reader);
    } //-- java.lang.Object unmarshal(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on each call, so no validation state carries over between
        // calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
