package com.norbevia.spec.previewAgent.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class TaskRunPreview.
 */
public class TaskRunPreview implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The Event ID
     */
    private java.lang.String _eventId;

    /**
     * the status
     */
    private java.lang.String _status;

    /**
     * the task parameters
     */
    private com.norbevia.spec.previewAgent.castor.TaskParameters _taskParameters;

    /**
     * the task options
     */
    private com.norbevia.spec.previewAgent.castor.TaskOptions _taskOptions;

    /**
     * the task run preview
     */
    private com.norbevia.spec.previewAgent.castor.TaskRunPreviewChoice _taskRunPreviewChoice;

    /**
     * the output info
     */
    private com.norbevia.spec.previewAgent.castor.OutputInfos _outputInfos;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunPreview() {
        // All six fields start null, so a new instance holds no event id, status, task data or
        // output infos until the setters or unmarshalling fill them.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'eventId'. The field 'eventId'
     * has the following description: The Event ID
     * 
     * @return the value of field 'EventId'.
     */
    public java.lang.String getEventId(
    ) {
        // Setters store whatever they are given, including null or empty strings; only validate
        // and marshalling apply any schema rules.
        return this._eventId;
    }

    /**
     * Returns the value of field 'outputInfos'. The field
     * 'outputInfos' has the following description: the output
     * info
     * 
     * @return the value of field 'OutputInfos'.
     */
    public com.norbevia.spec.previewAgent.castor.OutputInfos getOutputInfos(
    ) {
        // This returns the held OutputInfos itself rather than a copy, so adding or removing
        // entries through it changes this preview.
        return this._outputInfos;
    }

    /**
     * Returns the value of field 'status'. The field 'status' has
     * the following description: the status
     * 
     * @return the value of field 'Status'.
     */
    public java.lang.String getStatus(
    ) {
        return this._status;
    }

    /**
     * Returns the value of field 'taskOptions'. The field
     * 'taskOptions' has the following description: the task
     * options
     * 
     * @return the value of field 'TaskOptions'.
     */
    public com.norbevia.spec.previewAgent.castor.TaskOptions getTaskOptions(
    ) {
        // The returned object is shared with this preview, so edits to it are visible here without
        // calling a setter.
        return this._taskOptions;
    }

    /**
     * Returns the value of field 'taskParameters'. The field
     * 'taskParameters' has the following description: the task
     * parameters
     * 
     * @return the value of field 'TaskParameters'.
     */
    public com.norbevia.spec.previewAgent.castor.TaskParameters getTaskParameters(
    ) {
        return this._taskParameters;
    }

    /**
     * Returns the value of field 'taskRunPreviewChoice'. The field
     * 'taskRunPreviewChoice' has the following description: the
     * task run preview
     * 
     * @return the value of field 'TaskRunPreviewChoice'.
     */
    public com.norbevia.spec.previewAgent.castor.TaskRunPreviewChoice getTaskRunPreviewChoice(
    ) {
        return this._taskRunPreviewChoice;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // A ValidationException becomes false; other exceptions thrown while validating are
            // not caught here.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshalling writes this object together with every non-null child it references, so
        // changes to shared children appear in the output.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'eventId'. The field 'eventId' has
     * the following description: The Event ID
     * 
     * @param eventId the value of field 'eventId'.
     */
    public void setEventId(
            final java.lang.String eventId) {
        // No check is made here, so an invalid event id surfaces only later through validate,
        // isValid or marshalling.
        this._eventId = eventId;
    }

    /**
     * Sets the value of field 'outputInfos'. The field
     * 'outputInfos' has the following description: the output
     * info
     * 
     * @param outputInfos the value of field 'outputInfos'.
     */
    public void setOutputInfos(
            final com.norbevia.spec.previewAgent.castor.OutputInfos outputInfos) {
        // The reference is kept as given, so the caller and this preview share one OutputInfos;
        // passing null removes it.
        this._outputInfos = outputInfos;
    }

    /**
     * Sets the value of field 'status'. The field 'status' has the
     * following description: the status
     * 
     * @param status the value of field 'status'.
     */
    public void setStatus(
            final java.lang.String status) {
        this._status = status;
    }

    /**
     * Sets the value of field 'taskOptions'. The field
     * 'taskOptions' has the following description: the task
     * options
     * 
     * @param taskOptions the value of field 'taskOptions'.
     */
    public void setTaskOptions(
            final com.norbevia.spec.previewAgent.castor.TaskOptions taskOptions) {
        this._taskOptions = taskOptions;
    }

    /**
     * Sets the value of field 'taskParameters'. The field
     * 'taskParameters' has the following description: the task
     * parameters
     * 
     * @param taskParameters the value of field 'taskParameters'.
     */
    public void setTaskParameters(
            final com.norbevia.spec.previewAgent.castor.TaskParameters taskParameters) {
        this._taskParameters = taskParameters;
    }

    /**
     * Sets the value of field 'taskRunPreviewChoice'. The field
     * 'taskRunPreviewChoice' has the following description: the
     * task run preview
     * 
     * @param taskRunPreviewChoice the value of field
     * 'taskRunPreviewChoice'.
     */
    public void setTaskRunPreviewChoice(
            final com.norbevia.spec.previewAgent.castor.TaskRunPreviewChoice taskRunPreviewChoice) {
        // The choice object is stored by reference and shared with the caller; null clears it.
        this._taskRunPreviewChoice = taskRunPreviewChoice;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled com.norbevia.spec.previewAgent.castor.TaskRunPreview
     */
    public static java.lang.Object unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // A new TaskRunPreview is built from the reader each call; the return type is Object, so
        // callers cast the result themselves.
        return (com.norbevia.spec.previewAgent.castor.TaskRunPreview) Unmarshaller.unmarshal(com.norbevia.spec.previewAgent.castor.TaskRunPreview.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call keeps no state between checks; failures arrive as
        // ValidationException, which isValid turns into false.
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
