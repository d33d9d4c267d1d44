package com.norbevia.asv.condition;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentConditionException;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.ResolveOptionsUtil;
import com.norbevia.asv.ResolveParametersUtil;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetHTML;
import com.norbevia.asv.resultset.ResultSetHTMLParser;
import com.norbevia.asv.resultset.ResultSetPaged;
import com.norbevia.asv.resultset.ResultSetParser;
import com.norbevia.asv.resultset.ResultSetProcessed;
import com.norbevia.asv.resultset.ResultSetTypeEnum;
import com.norbevia.developer.schemas.bibus._3.AnyTypeProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BooleanProp;
import com.norbevia.developer.schemas.bibus._3.EncodingEnum;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.OrderEnum;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.ReportVersion;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.AsyncConversation;
import com.norbevia.jsmcommon.util.DataSizeChecker;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CMAgentCondition extends AgentCondition
{ 
	private AsyncConversation m_conversation = null;
	
	public CMAgentCondition(BaseAgent agent)
	{
		super(agent);
		m_conversation = new AsyncConversation();
	}
	
	/**
	 * This cancels the conversation that evaluateCondition hands to ReportServerCondition, so a
	 * running report request is stopped.
	 */
	public synchronized void cancel()
	{
		m_conversation.cancel();
	}

	public void validate(ValidationResultHandler validateResult) throws AgentServiceException 
	{
		I18NMessage messages[] = new I18NMessage[0];		
		try {
			// Validation performs a full run, including evaluation and storing the result. A
			// failure becomes a single validation message; on success an empty array is still
			// passed.
			run();		
		} catch (AgentConditionException e) {		
			messages = new I18NMessage[] { new I18NMessage(e.getI18NCode(), e.getParams(), e.getSeverity()) };
		}		
		validateResult.addValidationMessages(messages);
	}

	public void run() throws AgentConditionException 
	{
		if (getAgent().isCancelled())
			return;
		
		try 
		{
			// Get the previous version of the result set
			String previousConditionSpec = "";
			// The previous output must be read before evaluateCondition runs, because evaluation
			// adds a new reportVersion and reportVersion[last()] would then resolve to the new run
			// instead of the earlier one.
			ResultSet previous_rs = createResultSet(getReportPath() + "/reportVersion[last()]/output");
							
			// On the first run there is no earlier output. The previous spec then stays empty and
			// no rename is made.
			if (previous_rs != null)
			{
				// Get the specification of the previously run condition 
				previousConditionSpec = getLastSavedVersionSpec();						
				// Update the name of the reportView to match the agent name.
				updateReportViewNameToLatestBaseAgentName();
			}
			
			// Evaluate and retrieve the current version of the result set
			evaluateCondition();
			
			// A cancel during evaluation returns here without storing a result set on the agent.
			if (getAgent().isCancelled())
				return;
			
			// The same path is read again after evaluation. It now resolves to the version the
			// evaluation just produced.
			ResultSet rs = createResultSet(getReportPath() + "/reportVersion[last()]/output");
			
			// Get the specification of the current condition 
			if (null != rs)
			{
				String conditionSpec = getLastSavedVersionSpec();
				
				if (conditionSpec != null)
				{ 
					//get Sort topics from condition 
					ReportSpecificationParser conditionSpecParser = new ReportSpecificationParser(conditionSpec);
					
					// Compare the specification of the current and previous run agents
					ReportSpecificationParser previousConditionSpecParser = new ReportSpecificationParser(previousConditionSpec);
					
					// If the specification changed, discard the previous result set so event monitoring is reset.
					if (!conditionSpecParser.specEqualTo(previousConditionSpecParser))					
					{
						SDSLogger.getLogger(ASVCategory.RUNTIME).debug("Detected conditon change [agent:" + getAgent().getSearchPath() + "] - event monitoring reset");
						// Dropping the previous result set means ResultSetProcessed has nothing to
						// compare against, so events are computed as if this were the first run.
						previous_rs = null;
					}				
					try {
						// A failure to set sort topics is logged at INFO only and does not fail
						// the condition run.
						getAgent().setSortTopics(conditionSpecParser.getSortTopics());
					} catch (AgentServiceException e) {
						//log and continue
						SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.INFO, e);
					}
				}
							
			}		
						
			// Generate the processed result set based on the previous and current result sets
			ResultSetProcessed p_rs = new ResultSetProcessed (previous_rs, rs, getAgent().getEventKey());
			
			//Store the result
			getAgent().setResultSet(p_rs);		
		} 
		catch (AgentConditionException e) 
		{		
			// Rethrown as is, so the generic handler below does not wrap an
			// AgentConditionException a second time.
			throw e;
		}
		catch (Exception e)
		{
			// Any other failure, including content manager and parsing errors, is reported as an
			// invalid condition.
			throw new AgentConditionException(AsvI18NCode.MSG_ASV_CONDITION_INVALID, new Object[]{e});
		}
	}

	private void evaluateCondition() throws AgentConditionException 
	{
		try
		{
			Option[] options = ResolveOptionsUtil.resolveConditionOptions(getAgent());
			ParameterValue[] parameters = ResolveParametersUtil.resolveParameters(getAgent(), false);
	
			ReportServerCondition rsvpCondition = new ReportServerCondition(m_conversation, getAgent(), options, parameters);
			rsvpCondition.run(getReportPath());		
		} 
		catch (LocalizableException e)
		{
			throw new AgentConditionException(AsvI18NCode.MSG_ASV_CONDITION_INVALID, new Object[]{e});
		} 
		finally
		{
			// Runs even when evaluation fails. hideReportVersion logs SDK and security errors
			// instead of throwing them, so those cannot replace the evaluation's exception.
			hideReportVersion();
		}
	}
	
	private String getReportPath()
	{
		return getAgentStateSearchPath() + "/reportView";
	}
	
	private String getReportVersionPath()
	{
		return getAgentStateSearchPath() + "/reportView/reportVersion[last()]";
	}
	
	private String getAgentStateSearchPath()
	{
		return ObjectModelUtil.getSearchPath(getAgent().getAgentState().getStoreID().getValue()).get_value();	
	}
	
	/* Queries the specification of the last saved report version */
	private String getLastSavedVersionSpec() throws Exception
	{
		String reportVersionSpec = null;
		// Only request the properties that are needed.
		PropEnum[] reportVersionProps = new PropEnum[]{PropEnum.searchPath, PropEnum.specification};
		
		ContentManagerServiceClientPort cmsp = Client.instance().getContentManagerServiceClient(getAgent().getHeaders());
		try
		{
			QueryOptions query_options = new QueryOptions();
			// Get the properties of the last saved version of the reportVersion
			BaseClass[] bases = 
				cmsp.query(getReportPath() + "/reportVersion[last()]", reportVersionProps, null, query_options);
			
			if (bases != null && bases.length > 0 )
			{
				// If several versions are returned, the specification of the last one wins. The
				// result is null when the query returns nothing.
				for (int i = 0; i < bases.length; i++)
				{
					ReportVersion reportVersion = (ReportVersion)bases[i];
					AnyTypeProp specProp = reportVersion.getSpecification();
					reportVersionSpec = specProp.getValue();
				}
			}
		}
		finally		
		{
			// The port is closed even when the query throws.
			cmsp.close();		
		}
		return reportVersionSpec;
	}	
	
	private void updateReportViewNameToLatestBaseAgentName() throws Exception
	{
		ContentManagerServiceClientPort cmPort = Client.instance().getContentManagerServiceClient(getAgent().getHeaders());
		try
		{
			TokenProp agentName = getAgent().getBaseClass().getDefaultName();
			// This updates the reportView at getReportPath. Only the search path and default name
			// are set, so only the name changes.
			ReportView reportVersion = new ReportView();
			StringProp searchPathProp  = new StringProp ();
			searchPathProp.setValue(getReportPath());
			reportVersion.setSearchPath(searchPathProp);
			reportVersion.setDefaultName(agentName);
			cmPort.update(new BaseClass[] { reportVersion }, new UpdateOptions());
		}
	    finally
	    {
	    	cmPort.close();
	    }			
	}
	
	/*
	 * Obtains the content manager outputs at the given search path, base64 encoded,
	 * and maps each output format to a stream over its data.
	 */
	protected HashMap getLastSavedVersion(String theSearchPath) throws Exception
	{
		// Stays null when the query finds no outputs. createResultSet turns that into a null
		// result set.
		HashMap outputs = null;
		Sort reportVersionSort = new Sort();
		reportVersionSort.setOrder(OrderEnum.descending);
		reportVersionSort.setPropName(PropEnum.creationTime);
		
		ContentManagerServiceClientPort cmsp = Client.instance().getContentManagerServiceClient(getAgent().getHeaders());
		try
		{
			QueryOptions query_options = new QueryOptions();
			// Get the base 64 encoding of the data
			query_options.setDataEncoding(EncodingEnum.base64);
			// Set max data bytes
			query_options.setMaxDataBytes(DataSizeChecker.getAgentConditionDataSize());
			// Only request the properties that are needed.
			PropEnum[] outputProps = new PropEnum[]{PropEnum.data,PropEnum.dataSize, PropEnum.dataType, PropEnum.format};
			
			// Query for the last saved reportVersion
			BaseClass[] outputBases = cmsp.query(theSearchPath, outputProps, null, query_options);
			if ( null != outputBases && outputBases.length > 0 )
			{
				// Maps each format to a stream over that output's data.
				outputs = new HashMap();
				Output output = null;
				String format = null;
				byte[] bytes = null;
				InputStream is = null;
				for (int i = 0; i < outputBases.length; i++)
				{
					output = (Output)outputBases[i];
					format = output.getFormat().getValue();
					bytes = output.getData().getValue();
					is = new ByteArrayInputStream(bytes);
					// If there had already been an entry for this format, replace it
					outputs.put(format, is);
				}
			}		
		}
		finally		
		{
			cmsp.close();		
		}
		return outputs;
	}

	private void hideReportVersion()
	{
		// Targets the newest reportVersion, which is the one the preceding evaluation created.
		String searchPath = getReportVersionPath();
		ContentManagerServiceClientPort cmPort = null;
		try
		{
			cmPort = Client.instance().getContentManagerServiceClient(getAgent().getHeaders());
			ReportVersion toBeHidden = new ReportVersion();
			StringProp searchPathProp = new StringProp();
			searchPathProp.setValue(searchPath);
			toBeHidden.setSearchPath(searchPathProp);
			BooleanProp isHidden = new BooleanProp();
			isHidden.setValue(true);
			toBeHidden.setHidden(isHidden);
			cmPort.update(new BaseClass[]{toBeHidden}, new UpdateOptions());
			
		}
		catch(SDKClientException ex)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_UNABLE_TO_HIDE_OUTPUT);
		}
		catch(EMFSecurityException ex)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_UNABLE_TO_HIDE_OUTPUT);
		}
		finally
		{
			if (cmPort != null)
			{ 
				cmPort.close();
			}
		}
	}
	
	protected ResultSet createResultSet(String path) throws AgentConditionException, Exception
	{
  		ResultSet rs = null;
		//retrieve CM output base64 encoded
		HashMap data = getLastSavedVersion(path);
		if (null == data) {
		    return null;
		}

		//create result sets
		ResultSet rsXML = null;
		ResultSetHTML rsHTML = null;		
		Iterator it = data.entrySet().iterator();
		while (it.hasNext()) 
		{
			Map.Entry entry = (Map.Entry)it.next();
			String format = (String)entry.getKey();
			InputStream is = (InputStream)entry.getValue();
			// Make a resultSet from HTML
			if (format.equals(ResultSetTypeEnum.HTML.getValue()))
			{
				ResultSetHTMLParser parser = 
					new ResultSetHTMLParser(LocaleUtil.getLocale(getAgent().getHeaders().getUserPreferenceContentLocale()));
				rsHTML = parser.parse(is);			
			}			
			// Make a resultSet from XML
			else if (format.equals(ResultSetTypeEnum.XML.getValue()))
			{
				ResultSetParser parser = 
					new ResultSetParser(LocaleUtil.getLocale(getAgent().getHeaders().getUserPreferenceContentLocale()));
				rsXML = parser.parse(is);		
			}
		}
		
		// Make a paged resultSet by combining the HTML resultSet and the XML resultSet
		if (null != rsHTML && null != rsXML)
		{
			ResultSetPaged pagedResultSet = new ResultSetPaged();
			pagedResultSet.addPage(ResultSetTypeEnum.HTML, rsHTML);
			pagedResultSet.addPage(ResultSetTypeEnum.XML, rsXML);
			// Callers receive the XML page unless they switch pages.
			pagedResultSet.setPage(ResultSetTypeEnum.XML); // default return XML
			rs = pagedResultSet;
		}
		else
		{	// else if only XML is returned set the resultSet to the XML version
			rs = rsXML;
		}
		return rs;
	}
}
