package com.norbevia.asv.mht;

import org.apache.commons.httpclient.Header;

/**
 * Simple data object that stores response information from a HTTP server.  Stores 
 * the response code and any data or headers that came from the response if it was
 * a success ( i.e. response code 200 )
 *
 */
class MHTResourceInfo {
	
	//the response code from the HTTP server when getting the resource
	private int m_responseCode;
	
	//any headers that were returned from the HTTP server
	private Header[] m_returnedHeaders;
	
	//the data returned from the HTTP server if the success response code was received.
	private byte[] m_data;
	
	/**
	 * Constructor to build the MHTResourceInfo object
	 * 
	 * @param responseCode - The response code of the HTTP request
	 * @param headers - The headers returned from the HTTP request
	 */
	public MHTResourceInfo(int responseCode, Header[] headers)
	{
		this(responseCode, headers, null);		
	}
	
	/**
	 * This will build the MHTResourceInfo object
	 * 
	 * @param responseCode - The response code of the HTTP request
	 * @param headers - The headers returned from the HTTP request
	 * @param data - The data returned from the HTTP request
	 */
	public MHTResourceInfo(int responseCode, Header[] headers, byte[] data)
	{
		this.m_responseCode = responseCode;
		this.m_data = data;
		this.m_returnedHeaders = headers;
	}

	/**
	 * Gets the response code of the http request
	 * @return the HTTP response code
	 */
	public int getResponseCode() {
		return m_responseCode;
	}
	
	/**
	 * Gets the data of the resource if the request returned a 200 response code; otherwise this will be null
	 * @return the response body, or null
	 */
	public byte[] getResourceData() {
		return m_data;
	}
	
	/**
	 * Gets the value for a given header identifier.
	 * 
	 * @param headerIdentifier - the header identifier/name from which you are trying to extract the value
	 * @return the value of the header identifier requested; null if no values found
	 */
	public String getResourceHeader(String headerIdentifier)
	{
		String headerValue = null;
		if(m_returnedHeaders != null)
		{
			int headerCount = m_returnedHeaders.length;
			int i = 0;
			while(i < headerCount && headerValue == null)
			{
				//be sure that we have a valid header and if it has the correct name;
				//the loop ends at the first matching header
				if(m_returnedHeaders[i] != null && m_returnedHeaders[i].getName().equalsIgnoreCase(headerIdentifier))
				{
					headerValue = m_returnedHeaders[i].getValue();
				}
				++i;
			}
		}
		
		return headerValue;
	}
	
	public Header[] getReturnedHeaders()
	{
		return m_returnedHeaders;
	}

}
