/*
 * Lazily creates one DatatypeFactory on the first request and returns that same cached instance on
 * every later call.
 */
package com.norbevia.asv.util;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

public class DataTypeUtil 
{
	private static DatatypeFactory dataTypeFactory;
	
	public static DatatypeFactory getDataTypeFactory() throws DatatypeConfigurationException
	{            
	    if (dataTypeFactory == null) 
	    {                
	        dataTypeFactory = DatatypeFactory.newInstance();            
	    }
	    
	    return dataTypeFactory;
	 
	}

}
