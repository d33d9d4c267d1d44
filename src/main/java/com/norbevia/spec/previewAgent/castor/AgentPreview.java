package com.norbevia.spec.previewAgent.castor;

import java.util.Vector;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class AgentPreview.
 */
public class AgentPreview implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _agentStoreId
     */
    private java.lang.String _agentStoreId;

    /**
     * Field _agentTaskPreviewList
     */
    private java.util.Vector _agentTaskPreviewList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AgentPreview() {
        super();
        // The list is created eagerly, so the list methods never meet a null Vector and an unset
        // list reads as empty.
        _agentTaskPreviewList = new Vector();
    } //-- com.norbevia.spec.previewAgent.castor.AgentPreview()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAgentTaskPreview
     * 
     * @param vAgentTaskPreview
     */
    public void addAgentTaskPreview(AgentTaskPreview vAgentTaskPreview)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Vector accepts null, so a null entry is stored and later handed back
        // as null.
        _agentTaskPreviewList.addElement(vAgentTaskPreview);
    } //-- void addAgentTaskPreview(com.norbevia.spec.previewAgent.castor.AgentTaskPreview) 

    /**
     * Method addAgentTaskPreview
     * 
     * @param index
     * @param vAgentTaskPreview
     */
    public void addAgentTaskPreview(int index, AgentTaskPreview vAgentTaskPreview)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts before the element now at index and shifts later ones up. Index may equal the
        // count to append. A larger or negative index throws ArrayIndexOutOfBoundsException.
        _agentTaskPreviewList.insertElementAt(vAgentTaskPreview, index);
    } //-- void addAgentTaskPreview(int, com.norbevia.spec.previewAgent.castor.AgentTaskPreview) 

    /**
     * Method enumerateAgentTaskPreview
     */
    public java.util.Enumeration enumerateAgentTaskPreview()
    {
        // The enumeration reads the live Vector, so changes made while iterating show through
        // instead of failing fast.
        return _agentTaskPreviewList.elements();
    } //-- java.util.Enumeration enumerateAgentTaskPreview() 

    /**
     * Returns the value of field 'agentStoreId'.
     * 
     * @return String
     * @return the value of field 'agentStoreId'.
     */
    public java.lang.String getAgentStoreId()
    {
        return this._agentStoreId;
    } //-- java.lang.String getAgentStoreId() 

    /**
     * Method getAgentTaskPreview
     * 
     * @param index
     */
    public AgentTaskPreview getAgentTaskPreview(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _agentTaskPreviewList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (AgentTaskPreview) _agentTaskPreviewList.elementAt(index);
    } //-- com.norbevia.spec.previewAgent.castor.AgentTaskPreview getAgentTaskPreview(int) 

    /**
     * Method getAgentTaskPreview
     */
    public AgentTaskPreview[] getAgentTaskPreview()
    {
        // Copies into a fresh array; three entries give a length-3 array. Reordering the array
        // leaves this list alone, but the entries themselves are shared.
        int size = _agentTaskPreviewList.size();
        AgentTaskPreview[] mArray = new AgentTaskPreview[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (AgentTaskPreview) _agentTaskPreviewList.elementAt(index);
        }
        return mArray;
    } //-- com.norbevia.spec.previewAgent.castor.AgentTaskPreview[] getAgentTaskPreview() 

    /**
     * Method getAgentTaskPreviewCount
     */
    public int getAgentTaskPreviewCount()
    {
        return _agentTaskPreviewList.size();
    } //-- int getAgentTaskPreviewCount() 

    /**
     * Returns the value of field 'name'.
     * 
     * @return String
     * @return the value of field 'name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException becomes false, and its message is dropped. Call validate()
            // directly to learn why an object is invalid.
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
        // Can fail with ValidationException instead of writing, so an invalid object may produce
        // no usable output.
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
     * Method removeAgentTaskPreview
     * 
     * @param index
     */
    public AgentTaskPreview removeAgentTaskPreview(int index)
    {
        // The element is fetched before removal so it can be returned. An index outside 0..count-1
        // throws from elementAt and leaves the list unchanged.
        java.lang.Object obj = _agentTaskPreviewList.elementAt(index);
        _agentTaskPreviewList.removeElementAt(index);
        return (AgentTaskPreview) obj;
    } //-- com.norbevia.spec.previewAgent.castor.AgentTaskPreview removeAgentTaskPreview(int) 

    /**
     * Method removeAllAgentTaskPreview
     */
    public void removeAllAgentTaskPreview()
    {
        _agentTaskPreviewList.removeAllElements();
    } //-- void removeAllAgentTaskPreview() 

    /**
     * Sets the value of field 'agentStoreId'.
     * 
     * @param agentStoreId the value of field 'agentStoreId'.
     */
    public void setAgentStoreId(java.lang.String agentStoreId)
    {
        this._agentStoreId = agentStoreId;
    } //-- void setAgentStoreId(java.lang.String) 

    /**
     * Method setAgentTaskPreview
     * 
     * @param index
     * @param vAgentTaskPreview
     */
    public void setAgentTaskPreview(int index, AgentTaskPreview vAgentTaskPreview)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _agentTaskPreviewList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _agentTaskPreviewList.setElementAt(vAgentTaskPreview, index);
    } //-- void setAgentTaskPreview(int, com.norbevia.spec.previewAgent.castor.AgentTaskPreview) 

    /**
     * Method setAgentTaskPreview
     * 
     * @param agentTaskPreviewArray
     */
    public void setAgentTaskPreview(AgentTaskPreview[] agentTaskPreviewArray)
    {
        //-- copy array
        _agentTaskPreviewList.removeAllElements();
        // The list is emptied before this loop runs, so a null array throws NullPointerException
        // only after the old entries are gone.
        for (int i = 0; i < agentTaskPreviewArray.length; i++) {
            _agentTaskPreviewList.addElement(agentTaskPreviewArray[i]);
        }
    } //-- void setAgentTaskPreview(com.norbevia.spec.previewAgent.castor.AgentTaskPreview[]) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static java.lang.Object unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Declared as Object although the cast guarantees an AgentPreview, so callers must cast
        // the result.
        return (AgentPreview) Unmarshaller.unmarshal(AgentPreview.class, reader);
    } //-- java.lang.Object unmarshal(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on every call; nothing is kept between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
