package com.norbevia.asv.taskTargets.webServiceTask;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.xts.util.ByteArrayIOStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.ParseException;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFMessage;

/**
 * Class created to provide packaging interface for results
 * from the Web Service Task requests
 * 
 */
public class ASVWebServiceResult {

	private Reader m_wsdlResultReader = null;
	private String m_contentType = "text/xml";
	private boolean isFaultResponse = false;

	
    private ASVWebServiceResult()
    {
    }
    
    /**
     * Creates a fault response from the passed in array of fault details.
     * @param faults
     * @throws AgentServiceException
     */
    public ASVWebServiceResult(String[] faults) throws AgentServiceException
    {
        // Each fault becomes its own FAULTDETAILS element with a leading space. For example,
        // {"a","b"} gives <FAULT><FAULTDETAILS> a</FAULTDETAILS><FAULTDETAILS>
        // b</FAULTDETAILS></FAULT>, and a null array gives <FAULT></FAULT>.
        StringBuffer resultStartBuf = new StringBuffer();
        isFaultResponse = true;
        resultStartBuf.append("<FAULT>");
        //loop thru all the faults
        if (faults != null) {
            for (int i=0; i < faults.length; i++) {
                resultStartBuf.append("<FAULTDETAILS>");
                resultStartBuf.append(" " + faults[i]);
                resultStartBuf.append("</FAULTDETAILS>");
            }
        }
        resultStartBuf.append("</FAULT>");
  	
		m_wsdlResultReader = new BufferedReader(new StringReader(resultStartBuf.toString()));		
    }
    
    public ASVWebServiceResult(String[] outNames, Class[] outTypes, WSIFMessage theOutputs)
    	throws AgentServiceException
    {  		
        String theResultName = null;
        String typeName = "";
        StringBuffer resultStartBuf = new StringBuffer();
        resultStartBuf.append("<RESULT>");
        // outTypes must be at least as long as outNames. A null outTypes entry yields TYPE="" and
        // is read as an object part.
        for (int results=0; results < outNames.length; results++) {
            theResultName = outNames[results];
            resultStartBuf.append("<NAME>");
            resultStartBuf.append(theResultName);
            resultStartBuf.append("</NAME>");
        
            typeName = "";
            if (outTypes[results] != null) {
                typeName = outTypes[results].getName();
            }
            resultStartBuf.append("<VALUE ");
            resultStartBuf.append("TYPE=\"" );
            resultStartBuf.append(typeName);
            resultStartBuf.append("\">");
        
            try {
                if (typeName.compareToIgnoreCase("string") == 0) {
                    // Types are matched case-insensitively against Class.getName(). Primitive
                    // classes give names like "int", while wrapper classes give their full names
                    // and fall through to the object branch below.
                    resultStartBuf.append((String)theOutputs.getObjectPart(theResultName));
                } else if (typeName.compareToIgnoreCase("double") == 0) {
                    resultStartBuf.append(theOutputs.getDoublePart(theResultName));                
                } else if (typeName.compareToIgnoreCase("float") == 0) {
                    resultStartBuf.append(theOutputs.getFloatPart(theResultName));
                } else if (typeName.compareToIgnoreCase("long") == 0) {
                    resultStartBuf.append(theOutputs.getLongPart(theResultName));
                } else if (typeName.compareToIgnoreCase("byte") == 0) {
                    resultStartBuf.append(theOutputs.getBytePart(theResultName));
                } else if (typeName.compareToIgnoreCase("int") == 0) {
                    resultStartBuf.append(theOutputs.getIntPart(theResultName));
                } else if (typeName.compareToIgnoreCase("boolean") == 0) {
                    resultStartBuf.append(theOutputs.getBooleanPart(theResultName));
                } else {
                    resultStartBuf.append(theOutputs.getObjectPart(theResultName));
                }
            } catch (WSIFException ex) {
                resultStartBuf.append("complex value");
            }
            finally {
                resultStartBuf.append("</VALUE>");           
            } 
        }
        resultStartBuf.append("</RESULT>");
  	
		m_wsdlResultReader = new BufferedReader(new StringReader(resultStartBuf.toString()));
    }
            
    /**
     * Release any internal resources.
     * @throws AgentServiceException
     */
    public void release() throws AgentServiceException {}
    
    /**
     * Declare whether or no Protocol Headers are supported (meaning
     * the source server permits those headers to be queried
     * 
     * @return true if supported; false if not.
     */
    public boolean protocolHeaderSupported() {
    	return false;
    }
    
    /**
     * Get mime attachments from this result, as an InputStream.
     *  
     * @return InputStream providing a list of mime attachments
     * @throws AgentServiceException
     */
    public InputStream getAttachmentInputStream() throws AgentServiceException{
    	/**
    	 * This method should return the attachment part as an input stream.
    	 * If there are no attachments then it should return a null stream
    	 * This should be overridden if attachments are to be supported.
    	 */
        return null;
    }
    
    /**
     * Get protocol headers from this result
     * 
     * @return InternetHeaders object providing all protocol headers
     * @throws AgentServiceException
     */
    public InternetHeaders getProtocolHeaders() throws AgentServiceException {
    	return null;
    }
    
    /**
     * Get the default Content-Type for this result.
     * 
     * @return ContentType; null if no content type is available
     * @throws AgentServiceException
     */
    public ContentType getDefaultMimeType() throws AgentServiceException {
    	ContentType contentType = null;
		// A parse failure is swallowed, so callers get null as documented.
		try {
			contentType = new ContentType(m_contentType);
		} catch (ParseException pe){
		}
    	return contentType;
    }
    
    /**
     * Indicate whether attachments are included with this result.
     * 
     * @return true if attachments are present, false otherwise
     */
    public boolean attachmentsSupported() {
    	return false;
    }
    
    /**
     * Copy this result's body to the specified outputStream.
     * <p>Note: For efficiency, there is no check to see if 
     * <em>this</em> object is being written to itself.  Therefore
     * it is the caller's responsibility to avoid doing this.
     * 
     * @param writeDest
     * @throws AgentServiceException
     */
    public void writeCopyTo(OutputStream writeDest) throws AgentServiceException{
       try {
           //First save the address from the temp outputStream to the
           //m_wsdlResultReader.  This allows the response to be re-read,
           //if necessary.
           ByteArrayIOStream bio = new ByteArrayIOStream();
           
           Writer stringWriter = new BufferedWriter(new OutputStreamWriter(bio, "UTF-8"));
           // Characters are copied in chunks of up to 4096 and encoded as UTF-8 into memory.
           char[]      copyBuffer = new char[4096];
           int         opCount;
           opCount = m_wsdlResultReader.read(copyBuffer, 0, 4096);
           while (opCount != -1) {
               stringWriter.write(copyBuffer, 0, opCount);
               opCount = m_wsdlResultReader.read(copyBuffer, 0, 4096);
           }
                  
           // The BufferedWriter may still hold characters. Without this flush, writeTo would copy
           // a truncated body.
           stringWriter.flush();
           
           bio.writeTo(writeDest);
           
           // The copy above drained the original reader, so it is rebuilt from the captured bytes
           // using the same UTF-8 charset they were encoded with.
           m_wsdlResultReader = new BufferedReader(new InputStreamReader(bio.convert(), "UTF-8"));
       }
       catch(IOException ex)
       {
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR,
                                            new Object[]{ex.getLocalizedMessage()});
        }                   
    }
    
    /**
     * Gets a stream holding the details of why the dispatch was faulted.
     * The stream is empty if the dispatch was not faulted.
     * 
     * @return A stream representing the fault.
     * @throws AgentServiceException
     */
    OutputStream getFault() throws AgentServiceException
    {
        // A result that is not a fault yields an empty stream rather than null.
        OutputStream x=new ByteArrayIOStream();
        if (isFaulted())
        {
            writeCopyTo(x);
        }
        return x;
    }

    /**
     * Returns if the dispatch was faulted
     * 
     * @return true if the dispatch was faulted, false if not.
     */
    boolean isFaulted() {
        return isFaultResponse;
    }
}
