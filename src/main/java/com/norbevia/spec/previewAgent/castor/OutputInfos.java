package com.norbevia.spec.previewAgent.castor;

import java.util.Vector;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class OutputInfos.
 */
public class OutputInfos implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal list storage
     */
    private java.util.Vector _outputInfoList;


      //----------------/
     //- Constructors -/
    //----------------/

    public OutputInfos() {
        super();
        // The list starts empty rather than null, so count, enumeration and array copy all work on
        // a fresh instance.
        _outputInfoList = new Vector();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addOutputInfo.
     * 
     * @param vOutputInfo
     */
    public void addOutputInfo(
            final OutputInfo vOutputInfo)
    throws java.lang.IndexOutOfBoundsException {
        // Appending never falls outside the list, so this overload never raises the declared
        // exception; null elements are accepted too.
        _outputInfoList.addElement(vOutputInfo);
    }

    /**
     * Method addOutputInfo.
     * 
     * @param index
     * @param vOutputInfo
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOutputInfo(
            final int index,
            final OutputInfo vOutputInfo)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size inclusive, where size appends at the end;
        // any other index throws, and later elements shift up by one.
        _outputInfoList.insertElementAt(vOutputInfo, index);
    }

    /**
     * Method enumerateOutputInfo.
     * 
     * @return an Enumeration over all
     * OutputInfo elements
     */
    public java.util.Enumeration enumerateOutputInfo(
    ) {
        // The enumeration reads the live list, so adding or removing elements while enumerating
        // changes what it returns.
        return _outputInfoList.elements();
    }

    /**
     * Method getOutputInfo.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the OutputInfo at the given index
     */
    public OutputInfo getOutputInfo(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _outputInfoList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (OutputInfo) _outputInfoList.elementAt(index);
    }

    /**
     * Method getOutputInfo.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public OutputInfo[] getOutputInfo(
    ) {
        final int size = _outputInfoList.size();
        // Each call builds a new array, zero-length when the list is empty and never null; the
        // OutputInfo objects in it are the same ones the list holds.
        final OutputInfo[] mArray = new OutputInfo[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (OutputInfo) _outputInfoList.elementAt(index);
        }
        return mArray;
    }

    /**
     * Method getOutputInfoCount.
     * 
     * @return the size of this collection
     */
    public int getOutputInfoCount(
    ) {
        return _outputInfoList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only a ValidationException becomes false; any other runtime error from validation
            // still propagates.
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

    public void removeAllOutputInfo(
    ) {
        _outputInfoList.removeAllElements();
    }

    /**
     * Method removeOutputInfo.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public OutputInfo removeOutputInfo(
            final int index) {
        // The element is read before removal so it can be returned; an index outside 0 to size
        // minus one throws here, before the list changes.
        final Object obj = _outputInfoList.elementAt(index);
        _outputInfoList.removeElementAt(index);
        return (OutputInfo) obj;
    }

    /**
     * Method setOutputInfo.
     * 
     * @param index
     * @param vOutputInfo
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setOutputInfo(
            final int index,
            final OutputInfo vOutputInfo)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _outputInfoList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _outputInfoList.setElementAt(vOutputInfo, index);
    }

    /**
     * Method setOutputInfo.
     * 
     * @param outputInfoArray
     */
    public void setOutputInfo(
            final OutputInfo[] outputInfoArray) {
        //-- copy array
        _outputInfoList.removeAllElements();
        // The list is cleared first, so it ends up holding exactly the array's elements in order;
        // a null array throws only after the old contents are gone.
        for (int i = 0; i < outputInfoArray.length; i++) {
            _outputInfoList.addElement(outputInfoArray[i]);
        }
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled com.norbevia.spec.previewAgent.castor.OutputInfos
     */
    public static java.lang.Object unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast checks the result, but the declared return type stays Object, so callers must
        // cast again.
        return (OutputInfos) Unmarshaller.unmarshal(OutputInfos.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
