package com.norbevia.spec.previewAgent.castor;

import java.util.Vector;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TaskOptions.
 * The task's options, held as any content: each child element is kept by
 * Castor as an org.exolab.castor.types.AnyNode and written back as it came.
 */
public class TaskOptions implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _anyObjectList (xs:any, unbounded)
     */
    private java.util.Vector _anyObjectList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskOptions() {
        super();
        // Created eagerly, so an unset list reads as empty rather than null.
        _anyObjectList = new Vector();
    } //-- com.norbevia.spec.previewAgent.castor.TaskOptions()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAnyObject
     * 
     * @param vAnyObject
     */
    public void addAnyObject(java.lang.Object vAnyObject)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends; a null entry is stored as is.
        _anyObjectList.addElement(vAnyObject);
    } //-- void addAnyObject(java.lang.Object) 

    /**
     * Method addAnyObject
     * 
     * @param index
     * @param vAnyObject
     */
    public void addAnyObject(int index, java.lang.Object vAnyObject)
        throws java.lang.IndexOutOfBoundsException
    {
        // Shifts later nodes up. Index equal to the count appends; a larger or negative index
        // throws.
        _anyObjectList.insertElementAt(vAnyObject, index);
    } //-- void addAnyObject(int, java.lang.Object) 

    /**
     * Method enumerateAnyObject
     */
    public java.util.Enumeration enumerateAnyObject()
    {
        // Live view; changes during iteration show through.
        return _anyObjectList.elements();
    } //-- java.util.Enumeration enumerateAnyObject() 

    /**
     * Method getAnyObject
     * 
     * @param index
     */
    public java.lang.Object getAnyObject(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _anyObjectList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return _anyObjectList.elementAt(index);
    } //-- java.lang.Object getAnyObject(int) 

    /**
     * Method getAnyObject
     */
    public java.lang.Object[] getAnyObject()
    {
        int size = _anyObjectList.size();
        // Fresh array of the shared nodes; changing its slots does not alter this list.
        java.lang.Object[] mArray = new java.lang.Object[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _anyObjectList.elementAt(index);
        }
        return mArray;
    } //-- java.lang.Object[] getAnyObject() 

    /**
     * Method getAnyObjectCount
     */
    public int getAnyObjectCount()
    {
        return _anyObjectList.size();
    } //-- int getAnyObjectCount() 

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
     * Method removeAllAnyObject
     */
    public void removeAllAnyObject()
    {
        _anyObjectList.removeAllElements();
    } //-- void removeAllAnyObject() 

    /**
     * Method removeAnyObject
     * 
     * @param index
     */
    public java.lang.Object removeAnyObject(int index)
    {
        // Read before removal so it can be returned. A bad index throws with the list unchanged.
        java.lang.Object obj = _anyObjectList.elementAt(index);
        _anyObjectList.removeElementAt(index);
        return obj;
    } //-- java.lang.Object removeAnyObject(int) 

    /**
     * Method setAnyObject
     * 
     * @param index
     * @param vAnyObject
     */
    public void setAnyObject(int index, java.lang.Object vAnyObject)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _anyObjectList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _anyObjectList.setElementAt(vAnyObject, index);
    } //-- void setAnyObject(int, java.lang.Object) 

    /**
     * Method setAnyObject
     * 
     * @param anyObjectArray
     */
    public void setAnyObject(java.lang.Object[] anyObjectArray)
    {
        //-- copy array
        _anyObjectList.removeAllElements();
        // Cleared first, so a null array throws only after the old nodes are gone.
        for (int i = 0; i < anyObjectArray.length; i++) {
            _anyObjectList.addElement(anyObjectArray[i]);
        }
    } //-- void setAnyObject(java.lang.Object[]) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static java.lang.Object unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Returns Object; the cast guarantees a TaskOptions instance.
        return (TaskOptions) Unmarshaller.unmarshal(TaskOptions.class, reader);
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
