package com.norbevia.spec.previewAgent.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class NewsitemPreview.
 */
public class NewsitemPreview implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _headline
     */
    private java.lang.String _headline;

    /**
     * Field _description
     */
    private java.lang.String _description;

    /**
     * Field _screenTip
     */
    private java.lang.String _screenTip;

    /**
     * Field _target
     */
    private java.lang.String _target;

    /**
     * Field _URI
     */
    private java.lang.String _URI;

    /**
     * Field _delete
     */
    private boolean _delete;

    /**
     * keeps track of state for field: _delete
     */
    private boolean _has_delete;

    /**
     * Field _create
     */
    private boolean _create;

    /**
     * keeps track of state for field: _create
     */
    private boolean _has_create;


      //----------------/
     //- Constructors -/
    //----------------/

    public NewsitemPreview() {
        // No lists to create. Strings start as null and both flags start false with their presence
        // flags unset.
        super();
    } //-- com.norbevia.spec.previewAgent.castor.NewsitemPreview()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteCreate
     */
    public void deleteCreate()
    {
        // Clears only the presence flag. _create keeps its value, so getCreate() still returns it.
        this._has_create= false;
    } //-- void deleteCreate() 

    /**
     * Method deleteDelete
     */
    public void deleteDelete()
    {
        // Clears only the presence flag. _delete keeps its value, so getDelete() still returns it.
        this._has_delete= false;
    } //-- void deleteDelete() 

    /**
     * Returns the value of field 'create'.
     * 
     * @return boolean
     * @return the value of field 'create'.
     */
    public boolean getCreate()
    {
        // Defaults to false, so this alone cannot tell "false" from "never set". Check hasCreate()
        // first.
        return this._create;
    } //-- boolean getCreate() 

    /**
     * Returns the value of field 'delete'.
     * 
     * @return boolean
     * @return the value of field 'delete'.
     */
    public boolean getDelete()
    {
        // Defaults to false, so this alone cannot tell "false" from "never set". Check hasDelete()
        // first.
        return this._delete;
    } //-- boolean getDelete() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Returns the value of field 'headline'.
     * 
     * @return String
     * @return the value of field 'headline'.
     */
    public java.lang.String getHeadline()
    {
        return this._headline;
    } //-- java.lang.String getHeadline() 

    /**
     * Returns the value of field 'screenTip'.
     * 
     * @return String
     * @return the value of field 'screenTip'.
     */
    public java.lang.String getScreenTip()
    {
        return this._screenTip;
    } //-- java.lang.String getScreenTip() 

    /**
     * Returns the value of field 'target'.
     * 
     * @return String
     * @return the value of field 'target'.
     */
    public java.lang.String getTarget()
    {
        return this._target;
    } //-- java.lang.String getTarget() 

    /**
     * Returns the value of field 'URI'.
     * 
     * @return String
     * @return the value of field 'URI'.
     */
    public java.lang.String getURI()
    {
        return this._URI;
    } //-- java.lang.String getURI() 

    /**
     * Method hasCreate
     */
    public boolean hasCreate()
    {
        // True only after setCreate and until the next deleteCreate.
        return this._has_create;
    } //-- boolean hasCreate() 

    /**
     * Method hasDelete
     */
    public boolean hasDelete()
    {
        // True only after setDelete and until the next deleteDelete.
        return this._has_delete;
    } //-- boolean hasDelete() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException becomes false, and its message is discarded.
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
     * Sets the value of field 'create'.
     * 
     * @param create the value of field 'create'.
     */
    public void setCreate(boolean create)
    {
        this._create = create;
        // Marks the field present even for false, so hasCreate() separates an explicit false from
        // unset.
        this._has_create = true;
    } //-- void setCreate(boolean) 

    /**
     * Sets the value of field 'delete'.
     * 
     * @param delete the value of field 'delete'.
     */
    public void setDelete(boolean delete)
    {
        this._delete = delete;
        // Marks the field present even for false, so hasDelete() separates an explicit false from
        // unset.
        this._has_delete = true;
    } //-- void setDelete(boolean) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * Sets the value of field 'headline'.
     * 
     * @param headline the value of field 'headline'.
     */
    public void setHeadline(java.lang.String headline)
    {
        this._headline = headline;
    } //-- void setHeadline(java.lang.String) 

    /**
     * Sets the value of field 'screenTip'.
     * 
     * @param screenTip the value of field 'screenTip'.
     */
    public void setScreenTip(java.lang.String screenTip)
    {
        this._screenTip = screenTip;
    } //-- void setScreenTip(java.lang.String) 

    /**
     * Sets the value of field 'target'.
     * 
     * @param target the value of field 'target'.
     */
    public void setTarget(java.lang.String target)
    {
        this._target = target;
    } //-- void setTarget(java.lang.String) 

    /**
     * Sets the value of field 'URI'.
     * 
     * @param URI the value of field 'URI'.
     */
    public void setURI(java.lang.String URI)
    {
        this._URI = URI;
    } //-- void setURI(java.lang.String) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static java.lang.Object unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Returns Object; the cast guarantees a NewsitemPreview.
        return (NewsitemPreview) Unmarshaller.unmarshal(NewsitemPreview.class, reader);
    } //-- java.lang.Object unmarshal(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on every call.
        validator.validate(this);
    } //-- void validate() 

}
