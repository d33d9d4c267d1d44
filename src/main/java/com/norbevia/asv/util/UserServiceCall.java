/*
 * Sends a caller-supplied XML body as a SOAP 1.2 request to a web service, in an envelope whose
 * header carries the bus header stored under "BIBUS_HEADER" in the attribute map. The target URL
 * and operation name are read from the parameter map at construction, and invoke builds the call
 * and the envelope and discards any response. A malformed URL is reported with the URI error
 * message naming the task; any other failure becomes a general error.
 */
package com.norbevia.asv.util;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.IAGSWSDLConstants;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.axis.client.Call;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.soap.SOAPConstants;
import org.apache.commons.io.IOUtils;

public class UserServiceCall implements IAGSWSDLConstants
{
	private HashMap paramMap;
	private HashMap attributeMap;
	private String url;
	private String body;
	private String portName,  serviceName,  operationName,  taskName;
	
	
/**
 * Reads the keys "target", "portname", "servicename" and "operationname"; paramMap must not be
 * null.
 */
public UserServiceCall( String taskName, HashMap paramMap,  
		HashMap attributeMap, 
		String body) {

		this.taskName = taskName;
		this.attributeMap = attributeMap;
		this.paramMap = paramMap;
    	this.url = (String)paramMap.get("target");
    	this.body = body;
    	this.portName = (String)paramMap.get("portname");
    	this.serviceName =  (String)paramMap.get("servicename");
    	this.operationName = (String)paramMap.get("operationname");
    }	
	public void invoke() throws AgentServiceException
	{
		
		try
		{
		    Call call = new Call(new URL(url));
		    call.setUseSOAPAction(true);
		    call.setSOAPActionURI("http://developer.norbevia.com/schemas/humanTaskService/1"); 
		    call.setOperationName(operationName); 
		    // The timeout is in milliseconds, so 360000 ms is six minutes.
		    call.setTimeout(new Integer(360000));
		    SOAPEnvelope env = makeSoapEnvelope();
		    call.invoke(env);
		    
		}
		catch(MalformedURLException e)
		{
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_URI_ERROR, new Object[]{taskName});
		}
		catch(Exception e)
		{
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{e});
		}
	}
	
	private SOAPEnvelope makeSoapEnvelope() throws IOException
	{
		SOAPEnvelope soapEnv = new SOAPEnvelope(SOAPConstants.SOAP12_CONSTANTS);
		// The header object must be stored under this key, or the header element is built from
		// null.
		BiBusHeader header = (BiBusHeader)attributeMap.get("BIBUS_HEADER");
		SOAPHeaderElement hdr = new SOAPHeaderElement("http://developer.norbevia.com/schemas/bibus/3/","biBusHeader", header);
		soapEnv.addHeader(hdr);
		// The body string is encoded as UTF-8 and read as XML into a single body element, so it
		// must be well-formed.
		SOAPBodyElement sbe = new SOAPBodyElement(IOUtils.toInputStream(body, "UTF-8"));
		soapEnv.addBodyElement(sbe);
		return soapEnv;
	}
}
