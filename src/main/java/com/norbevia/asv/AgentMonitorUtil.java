package com.norbevia.asv;

import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.AgentDefinition;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.QueryFrameworkSpecification;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.audit.CommonServiceLogUtil;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;
import com.norbevia.jsmcommon.soap.util.AsyncConversation;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.UserAccountUtil;

/** This is used by the Agent Service to MonitorService to run a specific Agent/Schedule
 */

public class AgentMonitorUtil
{
    /**
     * This is one shared instance, created lazily by whichever helper runs first. Each call
     * overwrites its object path, tracking info and user name before logging.
     */
    private static CommonServiceLogUtil m_CommonServiceLogUtil = null;
	private static final String category = "Audit.RTUsage.ASV";
    
	/**
	 * Run the agent using Client ServiceEnum
	 */
	public static AsynchReply run(AsyncConversation conversation_handler, Client.ServiceEnum service, String searchPath, JobBiBusHeaders headers, BaseClass baseClass, ParameterValue[] parameters,
                             Option[] options ) throws LocalizableException
	{
		ServiceAPI servicePort = null;
		AsynchReply reply = null;
		SearchPathSingleObject sp = new SearchPathSingleObject();
        sp.set_value(searchPath);
        // Only the two catch blocks change these values, so any other exception reaches the audit
        // record as Success.
        String agentRunStatus = "Success";
        String agentRunError = "";
		try
		{            
        	debugLog(searchPath,headers).logASVDebug("Start Agent object " + searchPath + " on " + service.toString());
        	
        	//Check if endpoint worth was specified.
        	if (service == Client.ServiceEnum.MONITOR_SERVICE) {
        		// For the monitor service without a runContext option, the port is resolved from
        		// the target object itself. When runContext is given, primaryWaitThreshold is
        		// dropped and the generic port below is used.
        		Option runContext = OptionUtils.findFirstOptionWithNameEnum(options,AsynchOptionEnum.runContext);
        		if ( runContext == null ){//No endpoint specified continue retreiving the correct endpoint.
	        		ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(headers); 
	        		BaseClass bc;
	        		try {
	        			bc = ObjectModelUtil.getBaseClass(cm, sp, ObjectModelUtil.PERMISSSION_PROPS);
	        		} finally {
	        			cm.close();
	        		}
	    			servicePort = Client.instance().getServiceAPI(headers, bc);
        		}
        		else{//runContext and primaryWaitThreshold can be in conflict so we remove primaryWaitThreshold.
        			options = OptionUtils.removeOption(options, AsynchOptionEnum.primaryWaitThreshold.getValue());
        		}
        	}
        	// This is reached for non-monitor services or when runContext was supplied.
        	if (servicePort == null){
        		servicePort = Client.instance().getServiceAPI( headers, service );
        	}
        	
			reply = servicePort.run(sp, parameters, options);
		    
			// The caller receives the reply returned by the conversation handler, not the first
			// reply from run.
			reply = conversation_handler.doConversationWithRelease( servicePort, reply );
		} 
		catch(EMFSecurityException cse)
        {
        	debugLog(searchPath,headers).logASVError("Finish Agent object " + searchPath + " on " + service.toString() + " with EMFSecurityException");
        	agentRunStatus = "Failed";
        	// The security exception is passed as a substitution argument under the general error
        	// code, so callers only see AgentServiceException or LocalizableException.
        	AgentServiceException aex = new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] {cse});
        	agentRunError = aex.getMessage();
            throw aex;
        }
		catch (LocalizableException eee)
		{
			debugLog(searchPath,headers).logASVError("Finish Agent object " + searchPath + " on " + service.toString() + " with LocalizableException " + eee.getMessage());
			agentRunStatus = "Failed";
			agentRunError = eee.getMessage();
            throw eee;
		}
		finally {
			// close the service client port in any case
			if (servicePort != null) servicePort.close();
			
			// BEGIN RUNTIME AUDIT MESSAGES
			// TODO: get the build number once for the agent service startup
			
			getLogUtil(searchPath, headers, baseClass).logAgentRun(parameters, options, "", agentRunStatus, agentRunError);
			// END RUNTIME AUDIT MESSAGES
		}
		// This is reached only when no exception was thrown.
		debugLog(searchPath,headers).logASVDebug("Finish Agent object " + searchPath + " on " + service.toString() + " NORMAL Reply");
		return reply;
		
	}

    /**
     * This is where an Agent is run as a Specification.
     * I.e. - Outside of the contect of an Agent.
     */
    public static AsynchReply runSpecification(AsyncConversation conversation_handler, Client.ServiceEnum service, QueryFrameworkSpecification spec, JobBiBusHeaders headers, BaseClass baseClass, ParameterValue[] parameters,
                             Option[] options ) throws LocalizableException
	{
        ServiceAPI servicePort = null;
		AsynchReply reply = null;
		String agentRunStatus = "Success";
		String agentRunError = "";
		try
		{
			debugLog("No SearchPath - SPEC",headers).logASVDebug("Start Agent specification on " + service.toString());
			// There is no monitor routing here. The generic port for the service is always used.
			servicePort = Client.instance().getServiceAPI( headers, service );
 			reply = servicePort.runSpecification(spec, parameters, options);
		    reply = conversation_handler.doConversationWithRelease( servicePort, reply );
		} 
		catch(EMFSecurityException cse)
        {
			debugLog("No SearchPath - SPEC",headers).logASVError("Finish Agent specification on " + service.toString() + " with EMFSecurityException");
			agentRunStatus = "Failed";
			AgentServiceException aex = new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] {cse});
			agentRunError = aex.getMessage();
            throw aex;
        }
		catch (LocalizableException eee)
		{
			debugLog("No SearchPath - SPEC",headers).logASVError("Finish Agent specification on " + service.toString() + " with LocalizableException");
			agentRunStatus = "Failed";
			agentRunError = eee.getMessage();
            throw eee;
		}
		finally {
			// close the service client port in any case
			if (servicePort != null) servicePort.close();
			
			// BEGIN RUNTIME AUDIT MESSAGES
			// the spec value is passed as the search path for the audit
			
			getLogUtil(spec.getValue().get_value(), headers, baseClass).logAgentRun(parameters, options, "", agentRunStatus, agentRunError);
			// END RUNTIME AUDIT MESSAGES
		}
		debugLog("No SearchPath - SPEC",headers).logASVDebug("Finish Agent specification on " + service.toString() + " NORMAL Reply");
		return reply;
		
	}
    

    /**
     * baseClass must not be null. Object and agent paths default to its search path, or to "" when
     * it has none.
     */
    private static CommonServiceLogUtil getLogUtil(String searchPath, JobBiBusHeaders headers, BaseClass baseClass) {
    	
        if (null == m_CommonServiceLogUtil) { // TODO: Synchronize this block???
        	// On first use this may replace the ASVVersionInfo singleton.
        	Integer build_number = ASVVersionInfo.getBuild();
		    m_CommonServiceLogUtil = CommonServiceLogUtil.getLogUtil(category, build_number);
		}
        
	    m_CommonServiceLogUtil.setTrackingInfo(headers.getBiBusHeader());
	    UserAccountUtil uau = new UserAccountUtil(headers);
	    m_CommonServiceLogUtil.setUserName(uau.getUserName());
		String objectPath = baseClass.getSearchPath() != null? baseClass.getSearchPath().getValue() : "";
		String agentPath = baseClass.getSearchPath() != null? baseClass.getSearchPath().getValue() : "";

		String targetName = baseClass.getDefaultName() != null? baseClass.getDefaultName().getValue() : "";
		
		// use the parent agent definition's path as the agent path when there is one
		if (baseClass.getParent() != null && baseClass.getParent().getValue()[0] instanceof AgentDefinition) {					
			agentPath = baseClass.getParent().getValue()[0].getSearchPath().getValue();
		}

		m_CommonServiceLogUtil.setObjectPath(objectPath);
		m_CommonServiceLogUtil.setAgentPath(agentPath);
		m_CommonServiceLogUtil.setTargetName(targetName);

		return m_CommonServiceLogUtil; 
    }
    
	/**
     * This is a DEBUG logger so that all the overhead to get security info is only executed if DEBUG is ON.
     * This returns m_CommonServiceLogUtil which can then be used to go AuditDebug or Trace
     */
    private static CommonServiceLogUtil debugLog(String searchPath, JobBiBusHeaders headers) {
    	
        if (null == m_CommonServiceLogUtil) { // TODO: Synchronize this block???
            Integer build_number = ASVVersionInfo.getBuild();
		    m_CommonServiceLogUtil = CommonServiceLogUtil.getLogUtil(category, build_number);       
		}
        m_CommonServiceLogUtil.setObjectPath(searchPath);
        m_CommonServiceLogUtil.setTrackingInfo(headers.getBiBusHeader());
        
		if(m_CommonServiceLogUtil.isDebugOn()) { // only execute if DEBUG level is turned on
	        UserAccountUtil uau = new UserAccountUtil(headers);
			m_CommonServiceLogUtil.setUserName(uau.getUserName());
		}else{
			m_CommonServiceLogUtil.setUserName("-");
		}   

		return m_CommonServiceLogUtil; 
    }
}
