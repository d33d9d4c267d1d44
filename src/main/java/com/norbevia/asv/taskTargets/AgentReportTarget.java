/*
 * Runs a report as an agent task target and discovers which parameters a report takes. run checks
 * for cancellation, resolves options and parameters through the resolve utilities, and rewrites
 * the run options when the agent attaches the report to an email. It then submits the run through
 * the given action and maps the reply status onto the task's event status. getTargetParametersImpl
 * delegates to the static getReportParameters, which asks the batch report service for the
 * report's parameters and polls with doWait while the service is working. When the report is
 * prompting, it forwards the connection parameters and reads the parameter list from the reply
 * details.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.ResolveOptionsUtil;
import com.norbevia.asv.ResolveParametersUtil;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameters;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatus;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionInt;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.ClassEnum;
import com.norbevia.developer.schemas.bibus._3.FormFieldVar;
import com.norbevia.developer.schemas.bibus._3.HdrSession;
import com.norbevia.developer.schemas.bibus._3.InteractiveReport;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.developer.schemas.bibus._3.RoutingInfo;
import com.norbevia.developer.schemas.bibus._3.RunOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.developer.schemas.bibus._3.RunOptionSaveAs;
import com.norbevia.developer.schemas.bibus._3.RunOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.event.EventStatusUtil;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.BatchReportServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AgentReportTarget extends BaseAgentTaskTarget {

	public AgentReportTarget(BaseReport report, BaseStepObject baseStepObject, JobBiBusHeaders headers) {
		super(report, baseStepObject, headers);

	}

	/**
	 * The cast throws ClassCastException if the superclass holds anything other than a BaseReport.
	 */
	private BaseReport getBaseReport(){
		return (BaseReport) getBaseClass();
	}

	/* (non-Javadoc)
	 * @see com.norbevia.asv.BaseAgentTaskTarget#getParameters()
	 */
	public ParameterValue[] getParameters() {

		// Returns null, not an empty array, when the report has no parameters wrapper.
		return getBaseReport().getParameters()!=null?getBaseReport().getParameters().getValue():null;		
	}

	/* (non-Javadoc)
	 * @see com.norbevia.asv.BaseAgentTaskTarget#getOptions()
	 */
	public Option[] getOptions() {

		// Reports add no options of their own here; run takes its options from ResolveOptionsUtil
		// instead.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.norbevia.asv.BaseAgentTaskTarget#run(AgentAction)
	 */
	public void run(AgentAction action) throws AgentServiceException {		

		try{

			// Checked before any resolution work, so a task already cancelled submits nothing.
			if (isCancelled()) {			//manual cancel
				setStatus(EventStatus.CANCELLED);
				return;
			}

			/* Resolve the options */
			Option [] options = ResolveOptionsUtil.resolveOptions(this);

			/* 
			 * Resolve the parameters
			 * resolveParameters() throws exception if wrong, so ignore it 
			 */
			ParameterValue[] parameters = new ParameterValue[0];
			// Resolution failures are swallowed: if resolveParameters throws, the empty array is
			// sent; if only trimToTargetParams throws, the untrimmed resolved parameters are sent.
			try {
				parameters = ResolveParametersUtil.resolveParameters(this);
				parameters = ResolveParametersUtil.trimToTargetParams(parameters, this, getResultSet());
			} catch (AgentServiceException ase) {
			}

			// Cancel may arrive while resolving; this exit marks the task cancelled.
			if (isCancelled()) {
				setStatus(EventStatus.CANCELLED);
				return;
			}

			/* Submit the run options and parameters */
			AsynchReply reply = null;
			// Decided by whether the agent attaches the report for this task's store ID; the
			// options argument does not affect the answer.
			boolean isEmailRequired = isEmailRequired(options);
			if (isEmailRequired) {
				options = preprocessRunOptions(options);
			}
			// The search path is run through the monitor service; when the reply is null, the task
			// status is left as it was.
			reply = action.runAgentTaskTarget(Client.ServiceEnum.MONITOR_SERVICE,getSearchPath(), parameters,options);

			if (reply!=null){
				AsynchReplyStatusEnum replyStatus = reply.getStatus();
				setStatus(EventStatusUtil.getEventStatus(replyStatus));
			}
			
		} catch(Throwable t) {
			// Any throwable, including runtime errors from the steps above, marks the task FAILED
			// and is rethrown with the class name prefixed, e.g. "[java.lang.NullPointerException]
			// msg".
			String msg = "["+t.getClass().getName()+"] " + t.getLocalizedMessage();
			setStatus(EventStatus.FAILED);
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{msg}, t);
		}
	}

	/**
	 * A null options array is treated as empty; the copy into an ArrayList lets options be
	 * appended without touching the caller's array.
	 */
	private Option[] preprocessRunOptions(Option[] options) {
		List optionsList = null;
		if (options != null) {
			optionsList = new ArrayList (Arrays.asList(options));
		} else {
			optionsList = new ArrayList ();
		}

		boolean hasSaveAsOption = false;
		boolean hasSaveOutputOption = false;
		boolean emailAsAttachment = false;
		RunOptionStringArray outputFormatRunOption = null;
		// When several options share a name, the last saveOutput, emailAsAttachment or
		// outputFormat option seen wins.
		for (Iterator optionsIter = optionsList.iterator(); optionsIter.hasNext(); ) {
			Object option = optionsIter.next();
			if (option instanceof RunOptionSaveAs) {
				hasSaveAsOption = true;
			} else if (option instanceof RunOptionBoolean) {
				RunOptionBoolean rob = (RunOptionBoolean)option;
				if (rob.getName().equals(RunOptionEnum.saveOutput)) {
					hasSaveOutputOption = rob.isValue();
				}
				if (rob.getName().equals(RunOptionEnum.emailAsAttachment)) {
					emailAsAttachment = rob.isValue();
				}
			} else if (option instanceof RunOptionStringArray) {
				RunOptionStringArray rosaTemp = (RunOptionStringArray)option;
				if (rosaTemp.getName().equals(RunOptionEnum.outputFormat)) {
					outputFormatRunOption = rosaTemp;
				}
			}
		}

		// An explicit saveOutput of false does not count, so a second saveOutput option set to
		// true is appended next to it.
		if (!hasSaveAsOption && !hasSaveOutputOption) {
			optionsList.add(getSaveOutputOption());
		}

		String format = "HTML";
		// HTML stays the format only when the preference lookup throws; the result is used only if
		// no outputFormat option exists.
		try {
			format = LocaleUtil.getUserPreference("format", getHeaders().getBiBusHeader());
		} catch (Exception e) {
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug("Cannot obtain format. Will Use HTML format.");
		}
		// An existing outputFormat option is kept as given; a new one is built only when none was
		// passed in.
		if (outputFormatRunOption == null) {
			outputFormatRunOption = new RunOptionStringArray();
			outputFormatRunOption.setName(RunOptionEnum.outputFormat);

			outputFormatRunOption.setValue(new String[] {format});
			optionsList.add(outputFormatRunOption);
		}


		String[] formats = outputFormatRunOption.getValue();
		for (int j = 0; j < formats.length; j++) {
			if (formats[j].equals("HTML")) {
				if (isActiveReport() || isActiveReportView()) {
					SDSLogger.getLogger(ASVCategory.RUNTIME).debug("preprocessRunOptions(): Active report / report view, do not add MHT format. ");
				} else {
					if (hasSaveAsOption || hasSaveOutputOption) {
						String[] newFormats = new String[formats.length + 1];
						System.arraycopy(formats, 0, newFormats, 0, formats.length);
						newFormats[formats.length] = "MHT";
						outputFormatRunOption.setValue(newFormats);
						if (emailAsAttachment) {
							// Only when output is both saved and emailed as an attachment is the
							// header told not to send the MHT copy.
							addHeaderFormFieldNoMht();
						}
					} else {
						formats[j] = "MHT";
					}
				}			
			}
		}

		return (Option[])optionsList.toArray(new Option[optionsList.size()]);
	}

	/**
	 * Appends a _noEmailMHT=true form field to the session header, growing the array by one slot
	 * or creating a single-slot array. It does nothing when the header has no session, and it
	 * changes the shared headers object that later calls also use.
	 */
	private void addHeaderFormFieldNoMht() {

		BiBusHeader header = getHeaders().getBiBusHeader();
		HdrSession hdrSession = header.getHdrSession();
		if (hdrSession != null) {
			FormFieldVar[] formFieldVars = hdrSession.getFormFieldVars();
			if (formFieldVars == null) {
				formFieldVars = new FormFieldVar[1];
			} else {
				FormFieldVar[] formFieldVarsTmp = new FormFieldVar[formFieldVars.length + 1];
				System.arraycopy(formFieldVars, 0, formFieldVarsTmp, 0, formFieldVars.length);
				formFieldVars = formFieldVarsTmp;
			}
			FormFieldVar formFieldVar = new FormFieldVar();
			formFieldVar.setName("_noEmailMHT");
			formFieldVar.setValue("true");
			formFieldVars[formFieldVars.length - 1] = formFieldVar;
			hdrSession.setFormFieldVars(formFieldVars);
		}
	}

	private boolean isEmailRequired(Option[] options) {
		boolean isEmailRequired = getBaseAgent().isReportAttached(getBaseTask().getSearchPathStoreID());
		return isEmailRequired;
	}

	private Option getSaveOutputOption() {
		RunOptionBoolean saveOutput = new RunOptionBoolean();
		saveOutput.setName(RunOptionEnum.saveOutput);
		saveOutput.setValue(true);
		return saveOutput;
	}

	/**
	 * Builds a single-object search path from the report's own search path value and asks the
	 * service for that report's parameters.
	 */
	protected BaseParameter[] getTargetParametersImpl(ParameterValue[] connectionParameters)throws AgentServiceException{

		BaseParameter [] params = null;
		SearchPathSingleObject searchPath = ObjectModelUtil.makeSearPathSingleObject(getBaseReport().getSearchPath().getValue());
		params = getReportParameters(getHeaders(), searchPath, connectionParameters);

		return params;
	}

	/**
	 * Clears the tracking conversation context on the caller's header before creating the client,
	 * so the request does not continue an earlier conversation.
	 */
	static BaseParameter[] getReportParameters(JobBiBusHeaders headers, SearchPathSingleObject spso, ParameterValue[] connectionParams)throws AgentServiceException{

		BaseParameter [] params = null;
		BiBusHeader header = headers.getBiBusHeader();
		Tracking tracking = header.getTracking();
		tracking.setConversationContext(null);
		header.setTracking(tracking);
		headers.setBiBusHeader(header);
		BatchReportServiceClientPort reportService = Client.instance().getBatchReportServiceClient(headers);
		// The routing is captured so that the finally block can put it back on the header after
		// setRoutingServerGroup and the service calls.
		RoutingInfo routing = headers.getBiBusHeader().getRouting();

		try{								

			BiBusUtilities.setRoutingServerGroup(spso, headers);

			// The first request sends no parameter values, turns prompting off and asks for
			// credential parameters, with a primary wait threshold of 3000.
			AsynchOptionInt primaryWaitThreshold= new AsynchOptionInt();
			primaryWaitThreshold.setName(AsynchOptionEnum.primaryWaitThreshold);
			primaryWaitThreshold.setValue(3000);

			RunOptionBoolean prompt= new RunOptionBoolean();
			prompt.setName(RunOptionEnum.prompt);
			prompt.setValue(false);

			RunOptionBoolean connectionParameters= new RunOptionBoolean();
			connectionParameters.setName(RunOptionEnum.credentialParameters);
			connectionParameters.setValue(true);				

			Option[] options = {primaryWaitThreshold, prompt, connectionParameters};			

			AsynchReply reply = reportService.getParameters(spso, null, options);

			reply = doWait(reportService, reply);

			// A prompting report gets one forward carrying the connection parameters and the same
			// options, followed by another wait.
			AsynchDetailReportStatusEnum status = getReportStatusEnum(reply);
			if(status!=null){
				if(status.equals(AsynchDetailReportStatusEnum.prompting)){
					reply = reportService.forward(reply.getPrimaryRequest(), connectionParams, options);
					reply = doWait(reportService, reply);
				}
			}

			// Parameters come only from a complete or conversationComplete reply, taken from its
			// first AsynchDetailParameters detail; any other outcome returns null.
			if((reply!=null)&&((reply.getStatus().equals(AsynchReplyStatusEnum.conversationComplete))||
					(reply.getStatus().equals(AsynchReplyStatusEnum.complete)))){
				AsynchDetail [] ad = reply.getDetails();				
				if(ad!=null){
					for (int i = 0; i < ad.length; i++) {						
						if(ad[i] instanceof AsynchDetailParameters){
							params = ((AsynchDetailParameters)ad[i]).getParameters();
							break;
						}
					}
				}
			}			
		} catch (EMFSecurityException cse) {
			AuditProperties ap = new AuditProperties("Report", "", "AgentService", "Warning");
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.AGENT_CONSTRUCTION_ERROR, ap);
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug(cse);
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{cse.getLocalizedMessage()});		
		} catch (SDKClientException sdke) {
			AuditProperties ap = new AuditProperties("Report", "", "AgentService", "Warning");
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.AGENT_CONSTRUCTION_ERROR, ap);
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug(sdke);
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{sdke.getLocalizedMessage()});		
		} catch (SDSServiceException sdse) {
			AuditProperties ap = new AuditProperties("Report", "", "AgentService", "Warning");
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, sdse.getI18NCode(), sdse.getParams(), ap);
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug(sdse);
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{sdse.getLocalizedMessage()});		
		} finally{
			// Runs on every path, so the client is closed and the saved routing is restored even
			// when an exception is thrown.
			reportService.close();
			header.setRouting(routing);
		}

		return params;
	}

	private static AsynchReply doWait(BatchReportServiceClientPort reportService, AsynchReply reply) throws SDKClientException, EMFSecurityException{

		// Polls with no count limit and no delay, blocking until the service returns a status
		// other than working or stillWorking; a null reply ends the loop.
		while((reply!=null) && (reply.getStatus().equals(AsynchReplyStatusEnum.working)||reply.getStatus().equals(AsynchReplyStatusEnum.stillWorking))){
			reply = reportService.wait(reply.getPrimaryRequest(), null, null);
		}

		return reply;
	}		
	
	/**
	 * Returns the status of the first AsynchDetailReportStatus detail, or null when the reply has
	 * none.
	 */
	private static AsynchDetailReportStatusEnum getReportStatusEnum(AsynchReply reply){

		AsynchDetailReportStatusEnum result=null;
		AsynchDetail [] ad = reply.getDetails();				
		if(ad!=null){
			for (int i = 0; i < ad.length; i++) {
				if(ad[i] instanceof AsynchDetailReportStatus){
					result =((AsynchDetailReportStatus)ad[i]).getStatus(); 
					break;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Compares the report's class value with interactiveReport; any exception is logged at debug
	 * level and yields false.
	 */
	private boolean isActiveReport() {
		boolean isActiveReport = false;

		try {
			if (getBaseReport().getObjectClass() != null &&
					(ClassEnum.fromValue("interactiveReport").equals(getBaseReport().getObjectClass().getValue()))) {
				isActiveReport = true;
			}

		} catch (Exception ex) {
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug("isActiveReport(): Excepition : " + ex);
		}

		return isActiveReport;
	}

	/**
	 * True for a ReportView whose base list holds an InteractiveReport. The scan visits every
	 * entry, and an exception such as a missing base is logged and yields false.
	 */
	private boolean isActiveReportView() {
		boolean isActiveReportView = false;
		BaseReport baseReport = null;
		ReportView baseReportView = null;

		try {
			baseReport = getBaseReport();
			if (baseReport != null) {
				if (baseReport instanceof ReportView) {
					baseReportView = (ReportView)baseReport;
					BaseClass[] bcs = baseReportView.getBase().getValue();
					for (BaseClass bc : bcs) {
						 if (bc != null && bc instanceof InteractiveReport) {
							 isActiveReportView = true;
						 }
					}
				}
			}		
		} catch (Exception ex) {
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug("isActiveReportView(): Excepition : " + ex);
		}

		return isActiveReportView;
	}

}
