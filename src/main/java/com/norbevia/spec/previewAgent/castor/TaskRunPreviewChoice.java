package com.norbevia.spec.previewAgent.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TaskRunPreviewChoice.
 */
public class TaskRunPreviewChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * the memo preview, for a memo task
     */
    private com.norbevia.spec.previewAgent.castor.MemoPreview _memoPreview;

    /**
     * the news item preview, for a news item task
     */
    private com.norbevia.spec.previewAgent.castor.NewsitemPreview _newsitemPreview;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunPreviewChoice() {
        // Choice of one preview kind; the caller sets at most one of the two.
        super();
    } //-- com.norbevia.spec.previewAgent.castor.TaskRunPreviewChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'memoPreview'.
     * 
     * @return com.norbevia.spec.previewAgent.castor.MemoPreview
     * @return the value of field 'memoPreview'.
     */
    public com.norbevia.spec.previewAgent.castor.MemoPreview getMemoPreview()
    {
        return this._memoPreview;
    } //-- com.norbevia.spec.previewAgent.castor.MemoPreview getMemoPreview() 

    /**
     * Returns the value of field 'newsitemPreview'.
     * 
     * @return com.norbevia.spec.previewAgent.castor.NewsitemPreview
     * @return the value of field 'newsitemPreview'.
     */
    public com.norbevia.spec.previewAgent.castor.NewsitemPreview getNewsitemPreview()
    {
        return this._newsitemPreview;
    } //-- com.norbevia.spec.previewAgent.castor.NewsitemPreview getNewsitemPreview() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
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
     * Sets the value of field 'memoPreview'.
     * 
     * @param memoPreview the value of field 'memoPreview'.
     */
    public void setMemoPreview(com.norbevia.spec.previewAgent.castor.MemoPreview memoPreview)
    {
        this._memoPreview = memoPreview;
    } //-- void setMemoPreview(com.norbevia.spec.previewAgent.castor.MemoPreview) 

    /**
     * Sets the value of field 'newsitemPreview'.
     * 
     * @param newsitemPreview the value of field 'newsitemPreview'.
     */
    public void setNewsitemPreview(com.norbevia.spec.previewAgent.castor.NewsitemPreview newsitemPreview)
    {
        this._newsitemPreview = newsitemPreview;
    } //-- void setNewsitemPreview(com.norbevia.spec.previewAgent.castor.NewsitemPreview) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static java.lang.Object unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (TaskRunPreviewChoice) Unmarshaller.unmarshal(TaskRunPreviewChoice.class, reader);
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
