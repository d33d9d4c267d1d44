package com.norbevia.asv.mht;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Hashtable;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;

public class MHTResourceCache {
	
	private final static String M_MHT_PROTOCOL_HTTP = "http";
	private final static String M_MHT_PROTOCOL_HTTPS = "https";
	
	//singleton implementation of MHTResourceCache
	private static MHTResourceCache m_instance = new MHTResourceCache();
	
	//cache storing the resource information for resourcePath -> MHTResourceInfo object
	private Hashtable m_cache = null;
	
	//Norbevia CAM Factory
	private CAMFactory m_camf = null;

	private MHTResourceCache()
	{
		m_cache = new Hashtable();
	}

	/**
	 * This will return the singleton instance of the MHTResourceCache class
	 * 
	 * @return The instance of the MHTResourceCache class
	 */
	public static MHTResourceCache getInstance()
	{
		return m_instance;
	}
	
	/**
	 * This will load and cache the resource information for a give resource path.
	 * 
	 * @param resourcePath - The full resource path to load
	 * @return true if the resource was loaded and false if it was not loaded.
	 */
	public boolean loadResource(String resourcePath)
	{
		//try to load the resource if it has not been previously loaded
		SDSLogger.getLogger(ASVCategory.RUNTIME).debug("MHTResourceCache looking for resource: " + resourcePath);
		if(!resourceLoaded(resourcePath))
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug("MHTResourceCache: resource not in cache so trying to load from: " + resourcePath);
			
			MHTResourceInfo resourceInfo = null;
			String currentResourcePath = resourcePath;
			int max_redirects = 10;
			int redirect_count = 0;
			boolean can_redirect = false;
			
			try
			{
				do
				{
					//build the resource URL
					URL resourceURL = buildResourceURL(currentResourcePath);
					SDSLogger.getLogger(ASVCategory.RUNTIME).debug("MHTResourceCache: resource url: " + resourceURL.toString());
					
					//load the resource from the Web using Commons HTTPClient
					resourceInfo = loadResourceFromWeb(resourceURL);
					if (resourceInfo.getResponseCode() == 200)
					{
						//add the resource information to the cache
						m_cache.put(resourcePath, resourceInfo);
						SDSLogger.getLogger(ASVCategory.RUNTIME).debug("MHTResourceCache: resource loaded and added to cache: " + resourcePath);
					}
					else
					{
						// follow the Location header as a redirect, up to max_redirects times
						can_redirect = ( ++redirect_count < max_redirects && (currentResourcePath = resourceInfo.getResourceHeader("Location"))!= null);
					} 
				}
				while (can_redirect && !resourceLoaded(resourcePath));
			}
			catch (MalformedURLException e)
			{
				SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_MHT_RESOURCE_LOAD_FAILED, new Object[]{e.getMessage()});
			}
			catch (HttpException e)
			{
				SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_MHT_RESOURCE_LOAD_FAILED, new Object[]{e.getMessage()});
			} 
			catch (IOException e)
			{
				SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_MHT_RESOURCE_LOAD_FAILED, new Object[]{e.getMessage()});
			} 
			catch (CAMCryptoException e)
			{
				SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_MHT_RESOURCE_LOAD_FAILED, new Object[]{e.getMessage()});
			}
		} 
		
		return resourceLoaded(resourcePath);
	}
	
	/**
	 * This will return the data for the give resource
	 * 
	 * @param resourcePath - The resource path identifying the data to return
	 * @return The data (returned from HTTP) associated with the given resourcePath
	 */
	public byte[] getResourceData(String resourcePath)
	{
		byte[] resourceData = null;
		if(resourceLoaded(resourcePath))
		{
			resourceData = ((MHTResourceInfo)m_cache.get(resourcePath)).getResourceData();
		}
		
		return resourceData;
	}
	
	/**
	 * Gets the value for a given resource header identifier.
	 * 
	 * @param resourcePath - the resource path key for which you are attempting to retrieve an http header
	 * @param headerIdentifier - the header identifier/name from which you are trying to extract the value
	 * @return the value of the resource path header identifier requested; null if no values found or resource path is not in the cache.
	 */
	public String getResourceHeader(String resourcePath, String headerIdentifier)
	{
		String header = null;
		if(resourceLoaded(resourcePath))
		{
			header = ((MHTResourceInfo)m_cache.get(resourcePath)).getResourceHeader(headerIdentifier);
		}
		
		return header;
	}
	
	/**
	 * This will build the URL for the given resourcePath
	 * 
	 * @param resourcePath - The resource path that requires a URL
	 * @return The URL associated to the given resourcePath
	 * @throws MalformedURLException - Thrown if the resource path does not represent a valid URL
	 */
	private URL buildResourceURL(String resourcePath) throws MalformedURLException
	{
		URL resourceURL = null;
		//try to determine if the Resource Path is a relative path or an absolute path
		// a path starting with ".." is treated as relative
		try
		{
			if(resourcePath.startsWith(".."))//Relative Path
			{
				String internalDispatcherURI = CRNProperties.getInstance().getProperty("internalDispatcher");
				SDSLogger.getLogger(ASVCategory.RUNTIME).debug("MHTResourceCache looking for resource: via "  + internalDispatcherURI);

				//drop the last path segment of the internal dispatcher URI, keeping the trailing slash
				// i.e. for the case /ibmcognos/bi/internaldispatcher/pResources we want /ibmcognos/bi/internaldispatcher/
				int lastSlash = internalDispatcherURI.lastIndexOf("/");
				if(lastSlash != -1)
				{
					internalDispatcherURI = internalDispatcherURI.substring(0, lastSlash + 1);
				}
				
				//use URI to create the absolute path
				URI uri = new URI(internalDispatcherURI + resourcePath);
				uri = uri.normalize();
				resourceURL = uri.toURL();
			}
			else //Absolute path
			{
				resourceURL = new URL(resourcePath);
			}
		}
		catch (PropertiesException e)
		{
			throw new MalformedURLException(e.getMessage());
		} 
		catch (URISyntaxException e)
		{
			throw new MalformedURLException(e.getMessage());
		}
		
		return resourceURL;
	}
	
	/** 
	 * This will load the resource from the web using Commons HTTPClient
	 * 
	 * @param resourceURL The URL of the resource to load
	 * @return The resource information containing the data and the HTTP headers
	 * @throws CAMCryptoException -thrown if there is an issue with getting the trusted session
	 * @throws IOException -thrown if there is an issue with reading the request method response
	 * @throws HttpException -thrown if there is an issue with executing the HTTP method on the client
	 */
	private MHTResourceInfo loadResourceFromWeb(URL resourceURL) throws CAMCryptoException, HttpException, IOException
	{
		MHTResourceInfo ret_value = null;
		String protocol = resourceURL.getProtocol();
		int port = resourceURL.getPort();
		
		boolean isHTTPS = false;
		//check to see if the port exists, if not we will set it to the default
		if (protocol.toLowerCase().equals(M_MHT_PROTOCOL_HTTP) && port == -1)
		{
			port = 80;
		}
		if (protocol.toLowerCase().equals(M_MHT_PROTOCOL_HTTPS))
		{
			isHTTPS = true;
			if(port == -1)
			{
				port = 443;
			}
		}

		String host = resourceURL.getHost();
		HttpClient httpClient = null;
		HttpMethod httpMethod = null;
		
		try
		{
			CAMFactory camf = getCamFactory();
			httpClient = camf.createHttpClient(host, port, isHTTPS);
			//ensure that we have a trusted session so that the CAMFactory can authorize the client for this host
			camf.createGenericTrustedSession();
			httpMethod = new GetMethod(resourceURL.toString()); //go get it
			
			//execute the method
			int methodResponseCode = httpClient.executeMethod(httpMethod);
			
			//if we executed it ok then get the response body and headers from the method
			if (methodResponseCode == 200)
			{
				byte[] responseBody = httpMethod.getResponseBody();
				Header[] responseHeaders = httpMethod.getResponseHeaders();
				
				//store all of the necessary parts into a resource info object representing the resource we loaded from the web
				ret_value = new MHTResourceInfo(methodResponseCode, responseHeaders, responseBody);
			}
			else
			{
				Header[] responseHeaders = httpMethod.getResponseHeaders();
				ret_value = new MHTResourceInfo(methodResponseCode, responseHeaders);
			}

		}
		finally
		{
			//ensure that we always release the http connection
			if(httpMethod != null)
			{
				httpMethod.releaseConnection();
			}
		}
		
		return ret_value;
	}

	
	/**
	 * Gets the CAMFactory instance.  This method is thread safe; the factory will not be created more than once.
	 * 
	 * @return The CAMFactory instance
	 * @throws CAMCryptoException -thrown if there is an issue with initializing the CAMFactory.
	 */
	private CAMFactory getCamFactory() throws CAMCryptoException
	{
		synchronized(MHTResourceCache.class)
		{
			if(m_camf == null)
			{
				CAMFactory camf = new CAMFactory();
				byte[] initDoc = "<initializeDocument><serviceID>SDS</serviceID></initializeDocument>".getBytes();
				camf.initialize(initDoc);
				m_camf = camf;
			}
		}
		
		return m_camf;
	}
	
	/**
	 * This will check to see if the resource path has already been loaded
	 * 
	 * @param resourcePath - The resource path to check for
	 * @return true if the resource was already loaded; otherwise false
	 */
	private boolean resourceLoaded(String resourcePath)
	{
		return m_cache.containsKey(resourcePath);
	}

}
