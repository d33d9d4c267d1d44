package com.norbevia.spec.previewAgent.castor;

import java.util.Vector;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class AgentTaskPreview.
 */
public class AgentTaskPreview implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _targetStoreId
     */
    private java.lang.String _targetStoreId;

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _failed
     */
    private boolean _failed;

    /**
     * keeps track of state for field: _failed
     */
    private boolean _has_failed;

    /**
     * Field _taskRunPreviewList
     */
    private java.util.Vector _taskRunPreviewList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AgentTaskPreview() {
        super();
        // Created eagerly, so an unset run list reads as empty rather than null.
        _taskRunPreviewList = new Vector();
    } //-- com.norbevia.spec.previewAgent.castor.AgentTaskPreview()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTaskRunPreview
     * 
     * @param vTaskRunPreview
     */
    public void addTaskRunPreview(TaskRunPreview vTaskRunPreview)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end; a null entry is stored as is.
        _taskRunPreviewList.addElement(vTaskRunPreview);
    } //-- void addTaskRunPreview(com.norbevia.spec.previewAgent.castor.TaskRunPreview) 

    /**
     * Method addTaskRunPreview
     * 
     * @param index
     * @param vTaskRunPreview
     */
    public void addTaskRunPreview(int index, TaskRunPreview vTaskRunPreview)
        throws java.lang.IndexOutOfBoundsException
    {
        // Shifts later runs up. Index may equal the count to append; a larger or negative index
        // throws ArrayIndexOutOfBoundsException.
        _taskRunPreviewList.insertElementAt(vTaskRunPreview, index);
    } //-- void addTaskRunPreview(int, com.norbevia.spec.previewAgent.castor.TaskRunPreview) 

    /**
     * Method deleteFailed
     */
    public void deleteFailed()
    {
        // Clears only the presence flag. _failed keeps its last value, so getFailed() still
        // returns it after this call.
        this._has_failed= false;
    } //-- void deleteFailed() 

    /**
     * Method enumerateTaskRunPreview
     */
    public java.util.Enumeration enumerateTaskRunPreview()
    {
        // Live view of the Vector; changes made during iteration show through.
        return _taskRunPreviewList.elements();
    } //-- java.util.Enumeration enumerateTaskRunPreview() 

    /**
     * Returns the value of field 'failed'.
     * 
     * @return boolean
     * @return the value of field 'failed'.
     */
    public boolean getFailed()
    {
        // A primitive defaults to false, so this alone cannot tell "set to false" from "never
        // set". Check hasFailed() first.
        return this._failed;
    } //-- boolean getFailed() 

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
     * Returns the value of field 'targetStoreId'.
     * 
     * @return String
     * @return the value of field 'targetStoreId'.
     */
    public java.lang.String getTargetStoreId()
    {
        return this._targetStoreId;
    } //-- java.lang.String getTargetStoreId() 

    /**
     * Method getTaskRunPreview
     * 
     * @param index
     */
    public TaskRunPreview getTaskRunPreview(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _taskRunPreviewList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (TaskRunPreview) _taskRunPreviewList.elementAt(index);
    } //-- com.norbevia.spec.previewAgent.castor.TaskRunPreview getTaskRunPreview(int) 

    /**
     * Method getTaskRunPreview
     */
    public TaskRunPreview[] getTaskRunPreview()
    {
        int size = _taskRunPreviewList.size();
        TaskRunPreview[] mArray = new TaskRunPreview[size];
        for (int index = 0; index < size; index++) {
            // Fresh array of shared entries; replacing slots in it does not touch this list.
            mArray[index] = (TaskRunPreview) _taskRunPreviewList.elementAt(index);
        }
        return mArray;
    } //-- com.norbevia.spec.previewAgent.castor.TaskRunPreview[] getTaskRunPreview() 

    /**
     * Method getTaskRunPreviewCount
     */
    public int getTaskRunPreviewCount()
    {
        return _taskRunPreviewList.size();
    } //-- int getTaskRunPreviewCount() 

    /**
     * Method hasFailed
     */
    public boolean hasFailed()
    {
        // True only after setFailed and until the next deleteFailed.
        return this._has_failed;
    } //-- boolean hasFailed() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException is mapped to false, and its reason is discarded.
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
     * Method removeAllTaskRunPreview
     */
    public void removeAllTaskRunPreview()
    {
        _taskRunPreviewList.removeAllElements();
    } //-- void removeAllTaskRunPreview() 

    /**
     * Method removeTaskRunPreview
     * 
     * @param index
     */
    public TaskRunPreview removeTaskRunPreview(int index)
    {
        // Read before removal so it can be returned. A bad index throws and leaves the list as it
        // was.
        java.lang.Object obj = _taskRunPreviewList.elementAt(index);
        _taskRunPreviewList.removeElementAt(index);
        return (TaskRunPreview) obj;
    } //-- com.norbevia.spec.previewAgent.castor.TaskRunPreview removeTaskRunPreview(int) 

    /**
     * Sets the value of field 'failed'.
     * 
     * @param failed the value of field 'failed'.
     */
    public void setFailed(boolean failed)
    {
        this._failed = failed;
        // Marks the field present even when failed is false, so hasFailed() separates an explicit
        // false from an unset value.
        this._has_failed = true;
    } //-- void setFailed(boolean) 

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
     * Sets the value of field 'targetStoreId'.
     * 
     * @param targetStoreId the value of field 'targetStoreId'.
     */
    public void setTargetStoreId(java.lang.String targetStoreId)
    {
        this._targetStoreId = targetStoreId;
    } //-- void setTargetStoreId(java.lang.String) 

    /**
     * Method setTaskRunPreview
     * 
     * @param index
     * @param vTaskRunPreview
     */
    public void setTaskRunPreview(int index, TaskRunPreview vTaskRunPreview)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _taskRunPreviewList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _taskRunPreviewList.setElementAt(vTaskRunPreview, index);
    } //-- void setTaskRunPreview(int, com.norbevia.spec.previewAgent.castor.TaskRunPreview) 

    /**
     * Method setTaskRunPreview
     * 
     * @param taskRunPreviewArray
     */
    public void setTaskRunPreview(TaskRunPreview[] taskRunPreviewArray)
    {
        //-- copy array
        _taskRunPreviewList.removeAllElements();
        // The old runs are cleared first, so a null array throws only after they are gone.
        for (int i = 0; i < taskRunPreviewArray.length; i++) {
            _taskRunPreviewList.addElement(taskRunPreviewArray[i]);
        }
    } //-- void setTaskRunPreview(com.norbevia.spec.previewAgent.castor.TaskRunPreview[]) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static java.lang.Object unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Returns Object; the cast guarantees an AgentTaskPreview, but callers must still cast.
        return (AgentTaskPreview) Unmarshaller.unmarshal(AgentTaskPreview.class, reader);
    } //-- java.lang.Object unmarshal(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator on every call.
        validator.validate(this);
    } //-- void validate() 

}
