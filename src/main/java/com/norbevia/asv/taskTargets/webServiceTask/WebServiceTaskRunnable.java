/*
 * Runs one web service task step. validateAndRun resolves the step's options and parameters,
 * builds an attribute map and a parameter map, and passes them to an ASVWebServiceRequest once per
 * parameter row: with a ValidationResultHandler it validates the first row and returns, and
 * without one it executes each row and turns a faulted result into an exception. For requests
 * whose WSDL namespace equals HTS_WSDL, it adds a WS-Addressing reply header and an agent preview.
 * Those two are keyed by event IDs taken from the submit options. preview, validate and run all
 * work from the same WebServiceTask definition held by the base class.
 */
package com.norbevia.asv.taskTargets.webServiceTask;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentPreviewBuilder;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.IAGSWSDLConstants;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.ResolveOptionsUtil;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.AnyURIProp;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.EnvironmentVar;
import com.norbevia.developer.schemas.bibus._3.HdrSession;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.UserPreferenceVar;
import com.norbevia.developer.schemas.bibus._3.WebServiceTask;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.CafUtilities;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * <p>
 * WebServiceTask represents a consumer of the AGS WebService. This class keeps
 * the WSDL url / endpoint address and other meta data required for
 * succesful delivery of job dispatch to consumer
 * 
 */

public class WebServiceTaskRunnable extends BaseStepObject implements IAGSWSDLConstants{

	// marks the end of the real operation name within the stored operation name
	public static final String AGS_WS_OPRN_CONST = "_[opr]_";	
	public static String WS_ADDRESSING_HEADER_NAME = "US-ADDRESSING";
	
	private static final String HTTP_HOST = "HTTP_HOST";
	private static final String SERVER_NAME        = "SERVER_NAME";
	private static final String SCRIPT_NAME        = "SCRIPT_NAME";
	private static final String SERVER_PORT        = "SERVER_PORT";
	/**
	 * Namespace compared with the request's WSDL namespace in isUserServiceCall; a match switches
	 * execution to the WS-Addressing and preview header path.
	 */
	private static final String HTS_WSDL           = "http://www.ibm.com/xmlns/prod/norbevia/internal/hts/createtask/rpc/_1";

	public WebServiceTaskRunnable(WebServiceTask webTask,
			                      BaseStepObject parent,
			                      JobBiBusHeaders headers) {
		super(webTask, parent, headers);
	}
	
	/**
	 * Casts the base class object, so a base object that is not a WebServiceTask throws
	 * ClassCastException here.
	 */
	public WebServiceTask getWebDefintion() {
		return (WebServiceTask) getBaseClass();
	}
	
	/**
	 * Makes every non-empty parameter as long as the longest one, so validateAndRun can index each
	 * parameter by row. For example, A with 3 values and B with 1 value makes B three copies of
	 * its single value. A parameter with 2 values is also replaced by 3 copies of its first value.
	 * An empty parameter is left empty.
	 */
	@Override
	public ParameterValue[] getParameters() {
		
		ParameterValue[] taskParams = getSubmitParameters();
		
		// get the maximum required rows count based on the set of inputs
		int totalRowsCount = 1;
		for(int i=0;i<taskParams.length;i++) {
			int length = taskParams[i].getValue().length;
			if(length>totalRowsCount) totalRowsCount = length;
		}
		
		// now pad out each parameter to match the total row count
		for(int i=0;i<taskParams.length;i++) {
			ParmValueItem[] pvi = taskParams[i].getValue();
			if(pvi.length>0 && pvi.length<totalRowsCount) {
				ParmValueItem[] npvi = new ParmValueItem[totalRowsCount];
				for(int j=0; j<totalRowsCount; j++) {
					npvi[j] = pvi[0];
				}
				// Replaces the value array on the ParameterValue objects returned by
				// getSubmitParameters, rather than on copies made here.
				taskParams[i].setValue(npvi);
			}
		}
		return taskParams;
	}
	
	@Override
	public Option[] getOptions() {
		// Returns an empty array instead of null when the definition has no options, so callers
		// can iterate without a check.
		return (getWebDefintion().getOptions() != null ) ? 
				getWebDefintion().getOptions().getValue() : 
				new Option[0];
	}
	
	@Override
	public void preview(PreviewResultHandler previewResult)
	throws AgentServiceException
	{
		// Generate a TaskRunInfo to represent this agent part
		TaskRunInfo taskRunInfo = new TaskRunInfo(ResolveOptionsUtil.resolveOptions(this), getParameters());
		
		// Provide it to the Agent Framework
		previewResult.addTaskRun(new TaskRun(this, new TaskRunInfo[] { taskRunInfo }));
		
		return;
	}
	
	@Override
	public void validate(ValidationResultHandler validateResult)
	throws AgentServiceException
	{
		// Stays empty when validation succeeds, so an empty array is still passed to the handler.
		I18NMessage[] errors = new I18NMessage[0];
		try {
			validateAndRun(validateResult);
		} catch (AgentServiceException ase) {
			// Any AgentServiceException from validateAndRun is reported as a warning, even when it
			// carried an error-level cause.
			errors = new I18NMessage[] {
					new I18NMessage(ase.getI18NCode(), ase.getParams(), SeverityEnum.warn)
			};
		}
		validateResult.addValidationMessages(errors);
	}
	
	/**
	 * A null validateResult means run: each row is executed. A non-null validateResult means only
	 * the first row is validated and nothing is executed.
	 */
	public void validateAndRun(ValidationResultHandler validateResult)
	throws AgentServiceException
	{
		try
		{
			WebServiceTask wtask = getWebDefintion();
			
			String targetURL = null;
			AnyURIProp uriP = wtask.getUri();
			if (uriP != null) {
			    try {
			        URL url = new URL(uriP.getValue());
			        
			        targetURL = url.toString();
			        // JVal the URL
			        if (!(CafUtilities.isValidURL(targetURL))) {			        
                        // With a handler, an invalid URL is recorded as an error and processing
                        // continues. Without a handler, it stops the run.
                        if (validateResult != null) {
		                    validateResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_WS_URI_INVALID,
		                            new Object[]{targetURL}, SeverityEnum.error));
	                    } else
	                    {
	                        throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_URI_INVALID, new Object[]{targetURL});
	                    }
			        }
			        
			    } catch (MalformedURLException mue) {
			        // Rethrown so the outer catch turns it into a general-error
			        // AgentServiceException.
			        throw mue;
			    }
			    
	            BiBusHeader header = getHeaders().getBiBusHeader();
	            
	            String name = "";
				if(wtask.getDefaultName()!=null) {
					name = wtask.getDefaultName().getValue();
				}				
	            ASVWebServiceRequest asvWebServiceReq = new ASVWebServiceRequest(name);
	            
	            // Initialise for this request 
		        HashMap wsifAttrMap = new HashMap();
		
		        // The attribute map carries the header, the resolved options and the target URL.
		        // The parameter map carries names, counts and per-row values as String arrays.
		        wsifAttrMap.put("BIBUS_HEADER", header);
		        Option[] opt = ResolveOptionsUtil.resolveOptions(this);
		        wsifAttrMap.put("CONTEXT_HEADER", opt);
		        
		        ASVWebServiceResult result = null;

		        HashMap wsifParmMap = new HashMap();
		
		        wsifAttrMap.put ("target", targetURL);
	            wsifParmMap.put ("portname", new String[]{wtask.getBindingName().getValue()} );
                wsifParmMap.put ("servicename", new String[]{wtask.getServiceName().getValue()} );
                
                // Drops everything from the marker onward, e.g. "getQuote_[opr]_2" becomes
                // "getQuote". The check n>0 leaves the name unchanged when the marker is absent or
                // starts the name.
                String operation = wtask.getOperationName().getValue();
                int n = operation.indexOf(AGS_WS_OPRN_CONST);
                if (n>0)
                {
                    operation = operation.substring(0, n);
                }
		        wsifParmMap.put ("operationname", new String[]{operation} );
			
		        // Put out all the parameters
		        ParameterValue[] taskParams = getParameters();
		        int noOfParams = taskParams.length;
		        wsifParmMap.put("numberOfParameters", new String[]{String.valueOf(noOfParams)});

	            // Taken from the first parameter because getParameters has padded the others to
	            // its length. With no parameters, the loop still runs once.
	            int totalRowsCount = (noOfParams>0) ? taskParams[0].getValue().length : 1;
	            
	            for(int i=0;i<totalRowsCount;i++) {
		        
			        ParameterValue[] processedParameters = new ParameterValue[noOfParams];
			        int j = 0;
	
			        while (j < noOfParams) {
			            ParmValueItem[] values = taskParams[j].getValue();            
			            SimpleParmValueItem item = (SimpleParmValueItem)values[i];
			            processedParameters[j] = new ParameterValue();
			            processedParameters[j].setName(taskParams[j].getName());
			            processedParameters[j].setValue(new ParmValueItem[] {item});
			            
			            // Each row overwrites the previous row's entry under the same parameter
			            // name, so the maps hold only the current row's values when the request is
			            // initialised.
			            wsifParmMap.put(
			                    processedParameters[j].getName(),      // new name
			                    new String[] { item.getUse() }         // new value
			                );
			            ++j;
			        }
			        
		            if (validateResult != null)	{
		                asvWebServiceReq.validate(wsifAttrMap, wsifParmMap, validateResult);		                
		                // Returning here means only the first row is ever validated.
		                return;			    
		            }
		            
		            asvWebServiceReq.initialiseRequest(wsifAttrMap, wsifParmMap);

					boolean addRunContext = true;

					// check for user service call
					if (isUserServiceCall(asvWebServiceReq, wsifParmMap)) {
						// The parent ID is the second-last runContext entry and the event ID is
						// the last one. The preview is built for the parent ID.
						String agentEventId = extractParentEventIDfromOptions(getSubmitOptions());
						String eventId = extractEventIDfromOptions(getSubmitOptions());
						wsifAttrMap.put("WSA_HEADER", generateWSAddressingHeader(eventId, agentEventId));
						wsifAttrMap.put("PREVIEW_HEADER", getPreviewXML(agentEventId, (BiBusHeader) wsifAttrMap.get("BIBUS_HEADER")));
					} else {
						// Only requests that are not user service calls read the property; user
						// service calls always send the run context.
						addRunContext = includeRunContext();
					}
		            result = asvWebServiceReq.execute(null, addRunContext);
		            
		            if(result.isFaulted()) {
		                // Stops at the first faulted row, so later rows are not executed. The
		                // fault text is passed as the message parameter.
		                throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_OPR_FAILED_ERROR, new Object[] { result.getFault() });
		            }
		        }
			} else {
				throw new MalformedURLException();
			}		    
		}
		catch(Throwable e)
		{
			// Every Throwable leaves as an AgentServiceException. Existing ones keep their code,
			// and the rest become a general error wrapping the cause.
			AgentServiceException ase = null;
			if(e instanceof AgentServiceException) {
				ase = (AgentServiceException)e;
			} else {
				ase = new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { e });
			}
			throw ase;
		}
	}

	/**
	 * Boolean.parseBoolean gives false for a missing property or any text other than "true" in any
	 * case. The default of true survives only when the property lookup itself throws, which is
	 * logged as a warning.
	 */
	private boolean includeRunContext() {
		boolean result = true;
		try {
			String booleanStr = CRNProperties.getInstance().getProperty("asv.webservice.useRunContext");
			result = Boolean.parseBoolean(booleanStr);
		} catch (Throwable t) {
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { t.getMessage() });
		}
		return result;
	}

	private boolean isUserServiceCall(ASVWebServiceRequest asvWebServiceReq, HashMap wsifParamMap) 
		throws AgentServiceException {
	    	    	    	    
	    // The map argument is not consulted; only the request's WSDL namespace decides.
	    return HTS_WSDL.equals(asvWebServiceReq.getWsdlNamespace()); //$NON-NLS-1$ 
	}

	/**
	 * Builds a wsa:ReplyTo element whose address is the "internalDispatcher" property and whose
	 * reference parameters carry both event IDs. A null ID is written as the text "null" by string
	 * concatenation.
	 */
	private String generateWSAddressingHeader(String eventId, String agentEventId)
	    throws PropertiesException {	 		
		String urlString = CRNProperties.getInstance().getProperty("internalDispatcher"); //$NON-NLS-1$
		String responseAction = "http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1"; //$NON-NLS-1$    	
		String addressingHeader = "<wsa:ReplyTo xmlns:ext='http://www.ibm.com/xmlns/prod/norbevia/WS-HT/ext' xmlns:wsa='http://www.w3.org/2005/08/addressing' xmlns:ns1='" + responseAction + "'>" + //$NON-NLS-1$ //$NON-NLS-2$
				"<wsa:Address>" + urlString + "</wsa:Address>" + //$NON-NLS-1$ //$NON-NLS-2$
				"<wsa:ReferenceParameters>" + //$NON-NLS-1$ 
				"<ns1:eventId>" + eventId + "</ns1:eventId>" + //$NON-NLS-1$ //$NON-NLS-2$ 
				"<ns1:parentEventId>" + agentEventId + "</ns1:parentEventId>" + //$NON-NLS-1$ //$NON-NLS-2$
				"</wsa:ReferenceParameters>" + //$NON-NLS-1$ 
				"<wsa:Metadata>" + //$NON-NLS-1$ 
				" <ext:responseAction>" + responseAction + "</ext:responseAction>" + //$NON-NLS-1$ //$NON-NLS-2$ 
				"</wsa:Metadata>" + //$NON-NLS-1$ 
				"</wsa:ReplyTo>"; //$NON-NLS-1$
		return addressingHeader;
	}
	
	/**
	 * Wraps the builder's preview in a tsePreview element. If the builder throws, the error is
	 * logged and an empty string is returned, so execution continues without a preview.
	 */
	private String getPreviewXML(String eventId, BiBusHeader header) {
		String previewXml = ""; //$NON-NLS-1$
		try	{
			JobBiBusHeaders headers = new JobBiBusHeaders(header);
			AgentPreviewBuilder builder = new AgentPreviewBuilder(headers);
			previewXml = builder.getAgentPreview(eventId);
			previewXml = "<tsePreview>" + previewXml + "</tsePreview>";  //$NON-NLS-1$//$NON-NLS-2$
		}		
		catch (AgentServiceException e) {
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR,AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { e.getLocalizedMessage() });			
		}
		
		return previewXml;
	}
	
	
	private String extractEventIDfromOptions(Option[] options) {
		String eventID = null;
		
		// Both extractors need a runContext option of type AsynchOptionStringArray holding at
		// least two IDs. Otherwise they return null.
		Option o = OptionUtils.findFirstOptionWithNameEnum(options, AsynchOptionEnum.runContext);
		if(o != null && (Object)o instanceof AsynchOptionStringArray)
		{
		  AsynchOptionStringArray aosa = (AsynchOptionStringArray)(Object)o;
		  String[] ids = aosa.getValue();
		  if(ids!=null && ids.length>1) {
		  	// Last ID, e.g. ["a","b","c"] gives "c".
		  	eventID = ids[ids.length-1];
		  }
		}
		
		return eventID;
	}

	private String extractParentEventIDfromOptions(Option[] options) {
		String eventID = null;
		
		Option o = OptionUtils.findFirstOptionWithNameEnum(options, AsynchOptionEnum.runContext);
		if(o != null && (Object)o instanceof AsynchOptionStringArray)
		{
		  AsynchOptionStringArray aosa = (AsynchOptionStringArray)(Object)o;
		  String[] ids = aosa.getValue();
		  if(ids!=null && ids.length>1) {
		  	int index = (ids.length-2)<0 ? 0 : ids.length-2;
		  	// Second-last ID, e.g. ["a","b","c"] gives "b".
		  	eventID = ids[index];
		  }
		}
		
		return eventID;
	}

	/**
	 * Returns the value of the first session environment variable whose name matches exactly, or
	 * "" when there is no session or no match.
	 */
	public static String getEnvVar(BiBusHeader pps_BiBusHeader, String var_name) {
		String var_value = ""; //$NON-NLS-1$
		String _var_name;
		HdrSession _HdrSession = pps_BiBusHeader.getHdrSession();

		if (_HdrSession != null) {
			EnvironmentVar[] envVars = _HdrSession.getEnvironmentVars();
			for (int i = 0; i < envVars.length; i++) {
				_var_name = envVars[i].getName();
				if (_var_name.equals(var_name)) {
					var_value = envVars[i].getValue();
					break;
				}
			}
		}
		return var_value;
	}

	/**
	 * Puts the new variable at index 0 and shifts the existing ones up, e.g. [x,y] becomes
	 * [new,x,y]. A variable with the same name is not removed, so repeated calls add duplicates.
	 */
	public static void setUserPrefVar(BiBusHeader pps_BiBusHeader, String var_name, String var_value) {

		UserPreferenceVar[] userPrefVars = pps_BiBusHeader.getUserPreferenceVars();
	
		UserPreferenceVar[] userPrefVars2 = new UserPreferenceVar[userPrefVars.length+1];
		System.arraycopy(userPrefVars, 0, userPrefVars2, 1, userPrefVars.length);
		
		userPrefVars2[0] = new UserPreferenceVar();
		userPrefVars2[0].setName(var_name);
		userPrefVars2[0].setValue(var_value);
		
		pps_BiBusHeader.setUserPreferenceVars(userPrefVars2);
	}	

	// Runs the task without a validation handler, so the web service is actually invoked
	@Override
	public void run(AgentAction msg) throws AgentServiceException	
	{
		// Passing null makes validateAndRun execute every row instead of validating.
		validateAndRun(null);
	}
}
