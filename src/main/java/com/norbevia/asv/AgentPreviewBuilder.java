/*
 * Builds an XML preview of one agent run from monitor-service event history and the content
 * store's output listings. getAgentPreview queries the given event and picks the record whose
 * runnable is an agent definition. addAgentTaskPreviews then queries that event's children, and
 * addTaskRunPreview queries each child again to attach its run status and, for report tasks, the
 * outputs found by addOutputInfo and getOutputs. Every monitor query goes through getDetails,
 * which opens a port with the stored headers, waits for the asynchronous reply and closes the
 * port. One AgentPreview object is filled in place along this path and is marshalled to a string
 * only at the end.
 */
package com.norbevia.asv;

import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.AgentDefinition;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailEventRecord;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailReportService;
import com.norbevia.developer.schemas.bibus._3.MonitorServiceSpecification;
import com.norbevia.developer.schemas.bibus._3.MultilingualToken;
import com.norbevia.developer.schemas.bibus._3.MultilingualTokenProp;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.Report;
import com.norbevia.developer.schemas.bibus._3.ReportVersion;
import com.norbevia.developer.schemas.bibus._3.Specification;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.MonitorServiceClientPort;
import com.norbevia.jsmcommon.soap.util.AsyncConversation;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskPropertyRecord;
import com.norbevia.spec.previewAgent.castor.AgentPreview;
import com.norbevia.spec.previewAgent.castor.AgentTaskPreview;
import com.norbevia.spec.previewAgent.castor.OutputInfo;
import com.norbevia.spec.previewAgent.castor.OutputInfos;
import com.norbevia.spec.previewAgent.castor.TaskRunPreview;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/*
Example of a event specification in order to retrieve event status for all 
the agent task runs present in the parent (agent run) event

<queryEventSpecification xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:noNamespaceSchemaLocation="eventSpecification.xsd">
<sort>
    <order>ascending</order>
    <sortItem>startTime</sortItem>
</sort>
<scope>
    <parentEventID>UseCMGlobalEventFromContext.Event</parentEventID>
</scope>
<filters/>
</queryEventSpecification>

Example of a event specification in order to retrieve information about a task run events.

<queryEventSpecification xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:noNamespaceSchemaLocation="eventSpecification.xsd">
<sort>
    <order>ascending</order>
    <sortItem>startTime</sortItem>
</sort>
<scope>
    <eventID>UseCMGlobalEventFromContext.Event</eventID>
</scope>
<filters/>
</queryEventSpecification>
*/
public class AgentPreviewBuilder
{
	/**
	 * Opening of an event query sorted by ascending start time and scoped to a single event;
	 * callers concatenate the event id as raw text between this and eventSpecByEventIdEnd.
	 */
	private static String eventSpecByEventIdStart =	"<queryEventSpecification xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"eventSpecification.xsd\">" +
														"<sort>" +
														    "<order>ascending</order>" +
														    "<sortItem>startTime</sortItem>" +
														"</sort>" +
														"<scope>" +
														    "<eventID>"; 
	
	/**
	 * Closes the eventID scope opened by eventSpecByEventIdStart and adds an empty filter list.
	 */
	private static String eventSpecByEventIdEnd = "</eventID>" + 
														"</scope>" +
														"<filters/>" +
												  "</queryEventSpecification>";
	
	/**
	 * Same query shape as eventSpecByEventIdStart but scoped by parentEventID, so the reply lists
	 * the child events of the given event in start-time order.
	 */
	private static String eventSpecByParentEventIdStart =	"<queryEventSpecification xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"eventSpecification.xsd\">" +
	   															"<sort>" +
	   																"<order>ascending</order>" +
	   																"<sortItem>startTime</sortItem>" +
	   															"</sort>" +
	   															"<scope>" +
	   																"<parentEventID>";
	
	/**
	 * Closing half for eventSpecByParentEventIdStart.
	 */
	private static String eventSpecByParentEventIdEnd = "</parentEventID>" + 
	   														"</scope>" +
	   														"<filters/>" +
													  "</queryEventSpecification>";
	
	/**
	 * Property key read from the task persistence store to get a task's definition name in
	 * addTaskRunPreview.
	 */
	private static String AGENT_TASK_DEF_NAME = "agentTaskDefinitionName";
	/**
	 * Returned as is when no record with an agent definition is found for the event, so no
	 * marshalling happens in that case.
	 */
	private static String EMPTY_PREVIEW = "<agentPreview/>";
	/**
	 * Used to open every monitor and content manager port and to supply the locale used to pick
	 * output names.
	 */
	private JobBiBusHeaders m_headers;
	
	public AgentPreviewBuilder(JobBiBusHeaders headers)
	{
		m_headers = headers;
	}
	
	/**
	 * Generate agent preview.
	 * 
	 * @param eventId that corresponds to agent run event (parent of all task runs)
	 * @return agent preview xml
	 * @throws AgentServiceException
	 */
	public String getAgentPreview(String eventId) throws AgentServiceException
	{
		AgentPreview agentPreview = new AgentPreview();
		
		String eventSpecification  = eventSpecByEventIdStart + eventId + eventSpecByEventIdEnd;
    	
		AsynchDetail[] details = getDetails(eventSpecification);
		
		String agentName = null;
		String agentStoreId = null;
		AsynchDetailEventRecord agentEventRecordDetail  = null;
		
		// If several records carry an agent definition, each match overwrites the previous one, so
		// the last in start-time order wins; records whose first runnable is anything else are
		// ignored.
		for(int i = 0; i < details.length; i++)
		{
			if(details[i] instanceof AsynchDetailEventRecord)
			{
				AsynchDetailEventRecord eventRecordDetail = (AsynchDetailEventRecord)details[i]; 
				BaseClass[] runnableClasses = eventRecordDetail.getRunnable();
				
				if(runnableClasses != null && runnableClasses.length > 0 && runnableClasses[0] instanceof AgentDefinition)
				{
					agentEventRecordDetail = eventRecordDetail;
					agentName = runnableClasses[0].getDefaultName().getValue();
					agentStoreId = runnableClasses[0].getStoreID().getValue().get_value();
				}
			}
		}
		
		String agentPreviewString = EMPTY_PREVIEW;
		
		if(agentEventRecordDetail != null)	// A corresponding agent run has occurred.
		{
			agentPreview.setName(agentName);
			agentPreview.setAgentStoreId(agentStoreId);
			
			// The agent record's own event id, not the caller's argument, becomes the parent scope
			// for the task query.
			String parentEventId = agentEventRecordDetail.getEventID();
			
			addAgentTaskPreviews(agentPreview, parentEventId);
			
			StringWriter writer = new StringWriter();
			
			// Any IOException, MarshalException or ValidationException is rethrown as the general
			// agent-service error with the cause nested.
			try 
			{
				Marshaller marsh = new Marshaller(writer);
				// Omits the XML declaration, so the returned string holds only the agentPreview
				// element, the same form as EMPTY_PREVIEW.
				marsh.setMarshalAsDocument(false);
				
				marsh.marshal(agentPreview);
			} 
			catch (IOException e) 
			{
				throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
			}
			catch (MarshalException e)
			{
				throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
			} 
			catch (ValidationException e) 
			{
				throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
			}
			
			agentPreviewString = writer.toString();
		}
		
		return agentPreviewString;
	}
	
	private void addAgentTaskPreviews(AgentPreview agentPreview, String parentEventId) throws AgentServiceException
	{
		String eventSpecificationByParentId  = eventSpecByParentEventIdStart + parentEventId + eventSpecByParentEventIdEnd;
    	
		AsynchDetail[] childDetails = getDetails(eventSpecificationByParentId);
		
		for(int i = 0; i < childDetails.length; i++)
		{
			if(childDetails[i] instanceof AsynchDetailEventRecord)
			{
				AsynchDetailEventRecord eventRecordDetail = (AsynchDetailEventRecord)childDetails[i]; 
				String status = eventRecordDetail.getStatus();
				
				BaseClass[] runnableClasses = eventRecordDetail.getRunnable();
			
				// Child records without a runnable are skipped and produce no task preview.
				if(runnableClasses != null && runnableClasses.length > 0)
				{
					// store id of the agent target that was run.
					String targetStoreId = runnableClasses[0].getStoreID().getValue().get_value();
				
					String name = runnableClasses[0].getDefaultName().getValue();
					
					AgentTaskPreview agentTaskPreview = new AgentTaskPreview();
					agentTaskPreview.setTargetStoreId(targetStoreId);
					agentTaskPreview.setName(name);
					// Only a status equal to "failed", ignoring case, marks the task failed; any
					// other status leaves the flag false.
					agentTaskPreview.setFailed(status.equalsIgnoreCase("failed"));
					
					// The task preview is attached before its runs are added, so addTaskRunPreview
					// fills the same object that agentPreview already holds.
					agentPreview.addAgentTaskPreview(agentTaskPreview);
					
					// The child's own event id is queried again to get the run-level record and
					// its history details.
					addTaskRunPreview(agentTaskPreview, eventRecordDetail.getEventID());
				}
			}
		}
	}
	
	private void addTaskRunPreview(AgentTaskPreview agentTaskPreview, String eventId) throws AgentServiceException
	{
		String eventSpecificationChild  = eventSpecByEventIdStart + eventId + eventSpecByEventIdEnd;
		AsynchDetail[] childDetails = getDetails(eventSpecificationChild);
		
		for(int i = 0; i < childDetails.length; i++)
		{
			if(childDetails[i] instanceof AsynchDetailEventRecord)
			{
				AsynchDetailEventRecord eventRecordDetail = (AsynchDetailEventRecord)childDetails[i]; 
				
				// get task name from the persistence store using the event id.
				Object[] names = null;
				try 
				{
					// When the store holds at least one value, the first one replaces the default
					// name set in addAgentTaskPreviews; an empty result keeps that default name.
					names = TaskPropertyRecord.getValues(TaskID.fromEventId(eventId), AGENT_TASK_DEF_NAME);
				} 
				catch (TaskPersistLayerException e) 
				{
					throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
				}
				
				if(names.length > 0)
				{
					agentTaskPreview.setName((String)names[0]);
				}
				
				String status = eventRecordDetail.getStatus();
				
				TaskRunPreview taskRunPreview = new TaskRunPreview();
				taskRunPreview.setEventId(eventId);
				
				// Only "succeeded" maps to COMPLETED; every other status leaves the run status
				// unset.
				if(isCompletedStatus(status))
				{
					taskRunPreview.setStatus("COMPLETED");
				}
				
				agentTaskPreview.addTaskRunPreview(taskRunPreview);
								
				BaseClass[] runnableClasses = eventRecordDetail.getRunnable();
				// Output information is gathered only when the run's first runnable is a report.
				if(runnableClasses != null && runnableClasses.length > 0 && runnableClasses[0] instanceof Report)
				{
					Report baseClass = (Report) runnableClasses[0];
					
					addOutputInfo(taskRunPreview, baseClass, eventRecordDetail);
				}
			}
		}
	}
	
	public AsynchDetail[] getDetails(String eventSpecification) throws AgentServiceException
	{
	    Specification spec = new Specification();
	   	spec.set_value(eventSpecification);
		
		// The XML query travels to the monitor service wrapped in a MonitorServiceSpecification.
		AsynchSpecification asynchSpec = new MonitorServiceSpecification();
		asynchSpec.setValue(spec);		
		
		// We will use try statements to ensure that the port will be 
		// closed no matter what.
		AsynchReply reply = null;
		MonitorServiceClientPort msPort = Client.instance().getMonitorServiceClient(m_headers);
		msPort.setLogCategory(ASVCategory.RUNTIME);
		
		try
		{			
			// runSpecification can return before the query finishes; doWaitConversation keeps
			// using the same port until the final reply, which is why the port is closed only in
			// the finally block.
			reply = msPort.runSpecification(asynchSpec, null, null);
			
			AsyncConversation conversation = new AsyncConversation();
			reply = conversation.doWaitConversation(msPort, reply);
		}
		catch(LocalizableException e)
		{
			throw new AgentServiceException(e);
		} 
		catch (EMFSecurityException e) 
		{
			// Security failures pass only their localized message as a parameter, without nesting
			// the cause.
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR,new Object[]{e.getLocalizedMessage()});
		}
		finally
		{
		    msPort.close();   
		}
		// A reply with null details becomes an empty array, so every caller can loop over the
		// result without a null check.
		if(reply.getDetails()!= null)
		{
			return reply.getDetails();
		}
		else
		{
			return new AsynchDetail[0];
		}
	}
	
	/**
	 * True only for "succeeded" ignoring case: "Succeeded" gives true, while "failed" or any
	 * in-progress status gives false.
	 */
	private boolean isCompletedStatus(String status)
	{
		boolean isCompleted = false;
		
		if(status.equalsIgnoreCase("succeeded"))
		{
			isCompleted = true;
		}
		
		return isCompleted;
	}
	
	private void addOutputInfo(TaskRunPreview taskRunPreview, Report baseClass, AsynchDetailEventRecord eventRecordDetail) throws AgentServiceException
	{
		OutputInfos outputInfos = new OutputInfos();
		
		String name = null;
		
		Locale locale = m_headers.getLocale();
		MultilingualTokenProp mltp = baseClass.getName();
        if (mltp != null && mltp.getValue()!= null) 
        {
            MultilingualToken[] mltArray = mltp.getValue();
            for (int i=0; i<mltArray.length; i++) 
            {   
                // Token locales are compared with locale.toString() ignoring case: for en_US, a
                // token "en_us" matches but "en" does not, and the first match ends the search.
                if (mltArray[i].getLocale().equalsIgnoreCase(locale.toString())) 
                {
                    name = mltArray[i].getValue();
                    break;
                }
            }   
        }
        
		// No name for the user's locale, fall back to the default name.
		if (name == null) 
		{
		    name = baseClass.getDefaultName().getValue();
		}
		
		// Only report-service history details contribute outputs, and only when their first output
		// value is a ReportVersion.
		BaseClass[] details= eventRecordDetail.getHistoryDetails();

		for(int i = 0; i < details.length; i++)
		{
			if(details[i] instanceof HistoryDetailReportService)
			{
				HistoryDetailReportService hdrs = (HistoryDetailReportService)details[i];
				
				BaseClassArrayProp bcap = hdrs.getOutput();
				BaseClass[] value = bcap.getValue();
                
                if (value.length > 0 && value[0] instanceof ReportVersion) 
                {
                    ReportVersion reportVersion = (ReportVersion) value[0];
                                        
                    Output[] outputs = getOutputs(reportVersion);
                    
                    for (int j = 0; j < outputs.length; j++) 
                    {
                        OutputInfo outputInfo = new OutputInfo();
                        
                        // Each entry takes the report's store id and the resolved name, so outputs
                        // of one report differ only in format and locale.
                        outputInfo.setId(baseClass.getStoreID().getValue().get_value());
                        outputInfo.setName(name);
                        outputInfo.setFormat(outputs[j].getFormat().getValue());
                        outputInfo.setLocale(outputs[j].getLocale().getValue());
                    
    					outputInfos.addOutputInfo(outputInfo);
                    }
                }				
			}
		}
		
		// A run without outputs gets no outputInfos element at all.
		if (outputInfos.getOutputInfoCount() > 0) 
		{
			taskRunPreview.setOutputInfos(outputInfos);
		}		
	}
	
    private Output[] getOutputs(ReportVersion reportVersion) throws AgentServiceException
    {
    	List outputsList = new ArrayList();
    	
    	ContentManagerServiceClientPort cmPort = Client.instance().getContentManagerServiceClient(m_headers);
		cmPort.setLogCategory(ASVCategory.RUNTIME);
		
		try 
		{
			// The query path is the report version's search path with "/output" appended, which
			// lists the outputs stored under that version.
			String outputStoreIdPath = reportVersion.getSearchPath().getValue() + "/output";
			
			// Properties fetched for each output; addOutputInfo reads only format and locale from
			// them.
			PropEnum[] options = {PropEnum.storeID,
								  PropEnum.defaultName,
								  PropEnum.name,
								  PropEnum.defaultOutputFormat,
								  PropEnum.format,
								  PropEnum.locale};
			QueryOptions queryOptions = new QueryOptions();
			
			BaseClass[] bases = cmPort.query(outputStoreIdPath, options, null, queryOptions);
			
			if(bases != null && bases.length > 0)
			{
				for(int i = 0; i < bases.length; i++)
				{
					// Results are cast to Output and kept in the order the query returned them.
					outputsList.add((Output)bases[i]);
				}				
			}			
			
		}
		catch(SDKClientException e) 
		{
			throw new AgentServiceException(e);
		}
		catch (EMFSecurityException e)
		{
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR,new Object[]{e.getLocalizedMessage()});
		}		
		finally
		{
		   cmPort.close();
		}
		
		// An empty array when the query found nothing, so addOutputInfo's loop simply adds no
		// entries.
		return (Output[]) outputsList.toArray(new Output[0]);
    }
}
