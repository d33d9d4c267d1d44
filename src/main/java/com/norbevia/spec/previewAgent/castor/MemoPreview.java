package com.norbevia.spec.previewAgent.castor;

import java.util.Vector;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class MemoPreview.
 */
public class MemoPreview implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _email_to
     */
    private java.lang.String _email_to;

    /**
     * Field _email_cc
     */
    private java.lang.String _email_cc;

    /**
     * Field _email_bcc
     */
    private java.lang.String _email_bcc;

    /**
     * Field _subject
     */
    private java.lang.String _subject;

    /**
     * Field _txt_body
     */
    private java.lang.String _txt_body;

    /**
     * Field _html_body
     */
    private java.lang.String _html_body;

    /**
     * Field _attachmentsList
     */
    private java.util.Vector _attachmentsList;

    /**
     * Field _linksList
     */
    private java.util.Vector _linksList;


      //----------------/
     //- Constructors -/
    //----------------/

    public MemoPreview() {
        super();
        // Both lists are created eagerly, so unset attachments and links read as empty, never
        // null.
        _attachmentsList = new Vector();
        // Each entry here is itself a Links container holding its own Link list, so links nest two
        // levels deep.
        _linksList = new Vector();
    } //-- com.norbevia.spec.previewAgent.castor.MemoPreview()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAttachments
     * 
     * @param vAttachments
     */
    public void addAttachments(Attachments vAttachments)
        throws java.lang.IndexOutOfBoundsException
    {
        // Adds a whole Attachments container, not a single Attachment; each container keeps its
        // own list.
        _attachmentsList.addElement(vAttachments);
    } //-- void addAttachments(com.norbevia.spec.previewAgent.castor.Attachments) 

    /**
     * Method addAttachments
     * 
     * @param index
     * @param vAttachments
     */
    public void addAttachments(int index, Attachments vAttachments)
        throws java.lang.IndexOutOfBoundsException
    {
        // Shifts later containers up. Index equal to the count appends; a larger or negative index
        // throws ArrayIndexOutOfBoundsException.
        _attachmentsList.insertElementAt(vAttachments, index);
    } //-- void addAttachments(int, com.norbevia.spec.previewAgent.castor.Attachments) 

    /**
     * Method addLinks
     * 
     * @param vLinks
     */
    public void addLinks(Links vLinks)
        throws java.lang.IndexOutOfBoundsException
    {
        // Adds a whole Links container; a null entry is stored as is.
        _linksList.addElement(vLinks);
    } //-- void addLinks(com.norbevia.spec.previewAgent.castor.Links) 

    /**
     * Method addLinks
     * 
     * @param index
     * @param vLinks
     */
    public void addLinks(int index, Links vLinks)
        throws java.lang.IndexOutOfBoundsException
    {
        // Same insertion rule as addAttachments: index may equal the count, and anything beyond it
        // throws.
        _linksList.insertElementAt(vLinks, index);
    } //-- void addLinks(int, com.norbevia.spec.previewAgent.castor.Links) 

    /**
     * Method enumerateAttachments
     */
    public java.util.Enumeration enumerateAttachments()
    {
        // Live view of the Vector; changes made while iterating show through.
        return _attachmentsList.elements();
    } //-- java.util.Enumeration enumerateAttachments() 

    /**
     * Method enumerateLinks
     */
    public java.util.Enumeration enumerateLinks()
    {
        return _linksList.elements();
    } //-- java.util.Enumeration enumerateLinks() 

    /**
     * Method getAttachments
     * 
     * @param index
     */
    public Attachments getAttachments(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _attachmentsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (Attachments) _attachmentsList.elementAt(index);
    } //-- com.norbevia.spec.previewAgent.castor.Attachments getAttachments(int) 

    /**
     * Method getAttachments
     */
    public Attachments[] getAttachments()
    {
        int size = _attachmentsList.size();
        // Fresh array of shared containers. For two containers holding three attachments each,
        // this has length 2, not 6.
        Attachments[] mArray = new Attachments[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Attachments) _attachmentsList.elementAt(index);
        }
        return mArray;
    } //-- com.norbevia.spec.previewAgent.castor.Attachments[] getAttachments() 

    /**
     * Method getAttachmentsCount
     */
    public int getAttachmentsCount()
    {
        // Counts containers, not the individual Attachment entries inside them.
        return _attachmentsList.size();
    } //-- int getAttachmentsCount() 

    /**
     * Returns the value of field 'email_bcc'.
     * 
     * @return String
     * @return the value of field 'email_bcc'.
     */
    public java.lang.String getEmail_bcc()
    {
        return this._email_bcc;
    } //-- java.lang.String getEmail_bcc() 

    /**
     * Returns the value of field 'email_cc'.
     * 
     * @return String
     * @return the value of field 'email_cc'.
     */
    public java.lang.String getEmail_cc()
    {
        return this._email_cc;
    } //-- java.lang.String getEmail_cc() 

    /**
     * Returns the value of field 'email_to'.
     * 
     * @return String
     * @return the value of field 'email_to'.
     */
    public java.lang.String getEmail_to()
    {
        return this._email_to;
    } //-- java.lang.String getEmail_to() 

    /**
     * Returns the value of field 'html_body'.
     * 
     * @return String
     * @return the value of field 'html_body'.
     */
    public java.lang.String getHtml_body()
    {
        return this._html_body;
    } //-- java.lang.String getHtml_body() 

    /**
     * Method getLinks
     * 
     * @param index
     */
    public Links getLinks(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _linksList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (Links) _linksList.elementAt(index);
    } //-- com.norbevia.spec.previewAgent.castor.Links getLinks(int) 

    /**
     * Method getLinks
     */
    public Links[] getLinks()
    {
        int size = _linksList.size();
        // Fresh array of shared Links containers; its length counts containers only.
        Links[] mArray = new Links[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Links) _linksList.elementAt(index);
        }
        return mArray;
    } //-- com.norbevia.spec.previewAgent.castor.Links[] getLinks() 

    /**
     * Method getLinksCount
     */
    public int getLinksCount()
    {
        // Counts Links containers, not individual links.
        return _linksList.size();
    } //-- int getLinksCount() 

    /**
     * Returns the value of field 'subject'.
     * 
     * @return String
     * @return the value of field 'subject'.
     */
    public java.lang.String getSubject()
    {
        return this._subject;
    } //-- java.lang.String getSubject() 

    /**
     * Returns the value of field 'txt_body'.
     * 
     * @return String
     * @return the value of field 'txt_body'.
     */
    public java.lang.String getTxt_body()
    {
        return this._txt_body;
    } //-- java.lang.String getTxt_body() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException is mapped to false, and its reason is dropped.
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
        // Can fail with ValidationException instead of writing.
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
     * Method removeAllAttachments
     */
    public void removeAllAttachments()
    {
        _attachmentsList.removeAllElements();
    } //-- void removeAllAttachments() 

    /**
     * Method removeAllLinks
     */
    public void removeAllLinks()
    {
        _linksList.removeAllElements();
    } //-- void removeAllLinks() 

    /**
     * Method removeAttachments
     * 
     * @param index
     */
    public Attachments removeAttachments(int index)
    {
        // Fetched before removal so it can be returned. A bad index throws with the list
        // unchanged.
        java.lang.Object obj = _attachmentsList.elementAt(index);
        _attachmentsList.removeElementAt(index);
        return (Attachments) obj;
    } //-- com.norbevia.spec.previewAgent.castor.Attachments removeAttachments(int) 

    /**
     * Method removeLinks
     * 
     * @param index
     */
    public Links removeLinks(int index)
    {
        // Same as removeAttachments: read first, then removed. A bad index throws before any
        // change.
        java.lang.Object obj = _linksList.elementAt(index);
        _linksList.removeElementAt(index);
        return (Links) obj;
    } //-- com.norbevia.spec.previewAgent.castor.Links removeLinks(int) 

    /**
     * Method setAttachments
     * 
     * @param index
     * @param vAttachments
     */
    public void setAttachments(int index, Attachments vAttachments)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _attachmentsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _attachmentsList.setElementAt(vAttachments, index);
    } //-- void setAttachments(int, com.norbevia.spec.previewAgent.castor.Attachments) 

    /**
     * Method setAttachments
     * 
     * @param attachmentsArray
     */
    public void setAttachments(Attachments[] attachmentsArray)
    {
        //-- copy array
        _attachmentsList.removeAllElements();
        // The old containers are cleared before this loop, so a null array throws only after they
        // are gone.
        for (int i = 0; i < attachmentsArray.length; i++) {
            _attachmentsList.addElement(attachmentsArray[i]);
        }
    } //-- void setAttachments(com.norbevia.spec.previewAgent.castor.Attachments[]) 

    /**
     * Sets the value of field 'email_bcc'.
     * 
     * @param email_bcc the value of field 'email_bcc'.
     */
    public void setEmail_bcc(java.lang.String email_bcc)
    {
        this._email_bcc = email_bcc;
    } //-- void setEmail_bcc(java.lang.String) 

    /**
     * Sets the value of field 'email_cc'.
     * 
     * @param email_cc the value of field 'email_cc'.
     */
    public void setEmail_cc(java.lang.String email_cc)
    {
        this._email_cc = email_cc;
    } //-- void setEmail_cc(java.lang.String) 

    /**
     * Sets the value of field 'email_to'.
     * 
     * @param email_to the value of field 'email_to'.
     */
    public void setEmail_to(java.lang.String email_to)
    {
        this._email_to = email_to;
    } //-- void setEmail_to(java.lang.String) 

    /**
     * Sets the value of field 'html_body'.
     * 
     * @param html_body the value of field 'html_body'.
     */
    public void setHtml_body(java.lang.String html_body)
    {
        this._html_body = html_body;
    } //-- void setHtml_body(java.lang.String) 

    /**
     * Method setLinks
     * 
     * @param index
     * @param vLinks
     */
    public void setLinks(int index, Links vLinks)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _linksList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _linksList.setElementAt(vLinks, index);
    } //-- void setLinks(int, com.norbevia.spec.previewAgent.castor.Links) 

    /**
     * Method setLinks
     * 
     * @param linksArray
     */
    public void setLinks(Links[] linksArray)
    {
        //-- copy array
        _linksList.removeAllElements();
        // Cleared first, so a null array leaves the links list empty before throwing.
        for (int i = 0; i < linksArray.length; i++) {
            _linksList.addElement(linksArray[i]);
        }
    } //-- void setLinks(com.norbevia.spec.previewAgent.castor.Links[]) 

    /**
     * Sets the value of field 'subject'.
     * 
     * @param subject the value of field 'subject'.
     */
    public void setSubject(java.lang.String subject)
    {
        this._subject = subject;
    } //-- void setSubject(java.lang.String) 

    /**
     * Sets the value of field 'txt_body'.
     * 
     * @param txt_body the value of field 'txt_body'.
     */
    public void setTxt_body(java.lang.String txt_body)
    {
        this._txt_body = txt_body;
    } //-- void setTxt_body(java.lang.String) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static java.lang.Object unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Returns Object; the cast guarantees a MemoPreview, but callers must cast.
        return (MemoPreview) Unmarshaller.unmarshal(MemoPreview.class, reader);
    } //-- java.lang.Object unmarshal(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator on every call; nothing is kept between calls.
        validator.validate(this);
    } //-- void validate() 

}
