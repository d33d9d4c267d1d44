/*
 * Runs a stored procedure task through a query framework service. It builds an XML command naming
 * the procedure and its model, splits the parameter value rows into batches, and sends each batch
 * over an asynchronous SOAP conversation, collecting any messages that come back. run sends the
 * "update" command with the resolved options. validate first checks the task's name and model
 * locally, then sends "validate" for a single row. Each send goes through runProcedure, which may
 * hold a lock on the store ID, and getResponse, which turns the reply into messages or raises an
 * error. The m_conversation field is shared with cancel, so cancelling stops the running request,
 * and any later runProcedure call returns null.
 */
package com.norbevia.asv.taskTargets.storedProcedureTask;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentMonitorUtil;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.ResolveOptionsUtil;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.history.AgentHistoryDetail;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailQueryFrameworkOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatus;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionInt;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.CAMPassport;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.MetadataModelItemName;
import com.norbevia.developer.schemas.bibus._3.MetadataModelItemNameProp;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryFrameworkSpecification;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.RunOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.Specification;
import com.norbevia.developer.schemas.bibus._3.StoredProcedureTask;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.event.EventStatusUtil;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.lock.ResourceLock;
import com.norbevia.jsmcommon.lock.ResourceLockException;
import com.norbevia.jsmcommon.lock.database.SdsInstanceAwareResourceLockManager;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CMProperties;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.AsyncConversation;
import com.norbevia.jsmcommon.soap.util.AsyncConversationStatusListener;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;

/**
 * Also acts as the status listener of its own conversation, so the agent event status follows the
 * state of the asynchronous reply.
 */
public class StoredProcedureTaskRunnable extends BaseStepObject implements AsyncConversationStatusListener {

	/**
	 * Both command names become the name of the child element under the command element built in
	 * getQueryFrameworkSpecReq, and execute and getResponse compare against them to choose between
	 * batch and single-row behaviour.
	 */
	private static final String RUN_COMMAND = "update";
	
	private static final String VALIDATE_COMMAND = "validate";
	
	// maximum number of batched updates, configured using "max.batched.updates" 
	private int max_batched_updates;
	/**
	 * This limit is used when "max.batched.updates" is missing, empty, not a number, zero or negative.
	 */
	private static final int m_DEFAULT_BATCHED_UPDATES = 200;
	
	/**
	 * The SOAP async conversation used to run the specification
	 */
	private AsyncConversation m_conversation = new AsyncConversation();
	
	/**
	 * The task becomes the base class of the step, and getStoredProcedureTask casts it back.
	 */
	public StoredProcedureTaskRunnable(StoredProcedureTask spTask, BaseStepObject parent, JobBiBusHeaders headers) {
		super(spTask, parent, headers);
	}

	/**
	 * get task associated with task target
	 */
	public StoredProcedureTask getStoredProcedureTask() {
		return (StoredProcedureTask) getBaseClass();
	}

	/**
	 * Cancels the conversation as well as the step, so a request already waiting on the service is
	 * stopped, not only later batches.
	 */
	public void cancel() {
		super.cancel();
		if (m_conversation != null) {
			m_conversation.cancel();
		}
	}
	
	/**
	 * Maps each reply status from the conversation to the matching event status through
	 * EventStatusUtil.
	 */
	public void updateConversationStatus(AsynchReply reply, AsynchReplyStatusEnum status) throws LocalizableException
	{
		// set the Agent Events Status from the AsynchReplyStatusEnum
		setStatus(EventStatusUtil.getEventStatus(status));
	}

	public void onConversationCancel() {}
	
	/**
	 * Each ParameterValue is one parameter, and its value array holds one item per row. execute
	 * slices these arrays by row index.
	 */
	public ParameterValue[] getParameters() {
		return getSubmitParameters();
	}

	/**
	 * Returns an empty array when the task has no options set, so callers never receive null.
	 */
	public Option[] getOptions() {
		return (getStoredProcedureTask().getOptions() != null) ? (getStoredProcedureTask().getOptions().getValue()) : (new Option[0]);
	}
	
	/**
	 * A task cancelled before it starts returns without contacting the service.
	 */
	public void run (AgentAction action) throws AgentServiceException {
		if (isCancelled()) {
			setStatus(EventStatus.CANCELLED);
			return;
		}
		try {
			Option[] opt = ResolveOptionsUtil.resolveOptions(this); 
		    // The saveOutput run option is removed before sending, so it never reaches the service
		    // for a procedure run.
		    opt = OptionUtils.removeOption(opt,RunOptionEnum.saveOutput.getValue());
		    I18NMessage[] messages = execute(RUN_COMMAND, opt);
		    // Any messages returned by the update are recorded in the agent history detail for
		    // this step.
		    AgentHistoryDetail detail = new AgentHistoryDetail(this);
			detail.addMessages(messages);
		} catch (SDKClientException e) {
			 setStatus(EventStatus.FAILED);
			 throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{e});
		} catch (EMFSecurityException emfEx) {
			 setStatus(EventStatus.FAILED);
			 throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR,new Object[]{emfEx});
		} catch (AgentServiceException e) {
			 setStatus(EventStatus.FAILED);
			 throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR,new Object[]{e});
		} catch (Throwable t) {
			setStatus(EventStatus.FAILED);
			String msg = "[" + t.getClass().getName() + "] " + t.getLocalizedMessage();
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR,new Object[]{msg}, t);
		}
	}

	/**
	 * Contacts no service: it records one task run made of the resolved options and the submit
	 * parameters.
	 */
	public void preview(PreviewResultHandler previewResult) throws AgentServiceException {
		TaskRunInfo taskRunInfo = new TaskRunInfo(ResolveOptionsUtil.resolveOptions(this), getParameters());
		previewResult.addTaskRun(new TaskRun(this, new TaskRunInfo[] {taskRunInfo}));	
	}

	/**
	 * Attempt to connect to the target. Return any messages produced while attempting to make the connection.
	 * @param validateResult
	 * @throws AgentServiceException
	 */
	public void validate (ValidationResultHandler validateResult) throws AgentServiceException {
		// The prompt option is set to false so the service does not stop to ask for input, and a
		// primary wait threshold of zero is sent alongside it.
		RunOptionBoolean prompt = new RunOptionBoolean();
		prompt.setName(RunOptionEnum.prompt);
		prompt.setValue(false);
		ArrayList validations = new ArrayList();
	
		// set wait threshold to zero
		AsynchOptionInt doNotWait = new AsynchOptionInt();
		doNotWait.setName(AsynchOptionEnum.primaryWaitThreshold);
		doNotWait.setValue(0);
		Option[] options = new Option[2];
		options[0] = (Option) doNotWait;
		options[1] = (Option) prompt;
		
		// Local checks come first. If the name or model is missing, the service is never called
		// and only that error is reported.
		I18NMessage[] errors = validateProcName();
		if (errors.length > 0) {
	        validations.addAll(Arrays.asList(errors));
		} else {
			try {
				validations.addAll(Arrays.asList(execute(VALIDATE_COMMAND, options)));
			} catch (SDKClientException e) {
				String msg = "[" + e.getClass().getName() + "] " + e.getLocalizedMessage();
				validations.add(new I18NMessage(AsvI18NCode.MSG_ASV_STORED_PROCEDURE_INVALID, new Object[]{msg}, SeverityEnum.warn));
			} catch (EMFSecurityException camEx ) {
				String msg = "[" + camEx.getClass().getName() + "] " + camEx.getLocalizedMessage();
				throw new AgentServiceException(AsvI18NCode.MSG_ASV_VALIDATION_FAIL, new Object[]{ msg }, camEx, SeverityEnum.warn);
			} catch (AgentServiceException e) {
				String msg = "[" + e.getClass().getName() + "] " + e.getLocalizedMessage();
				throw new AgentServiceException(AsvI18NCode.MSG_ASV_VALIDATION_FAIL, new Object[]{ msg }, e, SeverityEnum.warn);
			} catch (Throwable t) {
				String msg = "[" + t.getClass().getName() + "] " + t.getLocalizedMessage();
				throw new AgentServiceException(AsvI18NCode.MSG_ASV_VALIDATION_FAIL, new Object[]{ msg }, t, SeverityEnum.warn);
			}
		}
		validateResult.addValidationMessages((I18NMessage[]) validations.toArray(new I18NMessage[0]));
	}

	/*
	 * Execute either validate or update command.
	 */
	private I18NMessage[] execute(String command, Option[] options) throws EMFSecurityException, SDKClientException, AgentServiceException, Throwable {
		// responses gathers messages across all batches. A validate reply can add an error taken
		// from its output XML, while update output is not read.
		AsynchReply response = null;
		ArrayList responses = new ArrayList();
		
		QueryFrameworkSpecification spec = getQueryFrameworkSpecReq(getHeaders(), getStoredProcedureTask(), command);

		ParameterValue []	taskParams =	getParameters();
		// The row count comes from the first parameter only, so every parameter's value array must
		// have at least that many items. For example, 3 parameters with 450 values each give 450.
		int batchedUpds =  (taskParams.length >                    // number of paramaterAssignments
				            0 ? taskParams[0].getValue().length :  // number of parameter value sets
                            0);
	
		// a validate request only runs a single row of parameter values
		batchedUpds = (VALIDATE_COMMAND.equals(command) && (batchedUpds > 0)) ? 1 : batchedUpds;

		// configure maximum limit of batched updates
		CRNProperties properites = CRNProperties.getInstance();
		// The limit is reset and the property is re-read on every execute. A missing, empty or
		// non-numeric value keeps the default, and a zero or negative value falls back to it.
		max_batched_updates = m_DEFAULT_BATCHED_UPDATES;
		// Examples of the limit: a value of "50" gives 50, while "0", "-5" and "abc" each give the
		// default of 200.
		String batched_updates = null;
		batched_updates = properites.getProperty("max.batched.updates");
		if (batched_updates != null && batched_updates.length() > 0) 
		{
			try 
			{
			max_batched_updates = Integer.parseInt(batched_updates);
			max_batched_updates = (max_batched_updates <= 0) ? m_DEFAULT_BATCHED_UPDATES : max_batched_updates;
			} 
			catch (NumberFormatException e) 
			{
			// just to avoid exception throwing, use default value
			}
		}
		
		// One array is reused for every batch, and each pass overwrites all of its entries. When
		// there are no rows it is sent with null entries, or empty if the task has no parameters.
		ParameterValue []	runParams = new ParameterValue [taskParams.length];
		
		/*
		 * Check if stored procedure requires parameters. If not a single row will be executed.
		 */
		int currentRow = 0;
		
		// Zero rows, for example a procedure without parameters, still runs the procedure exactly
		// once.
		if (batchedUpds == 0) {
			//Run the procedure and collect the response
			response = runProcedure (spec, runParams, options);
			
			responses = getResponse(response, command, new ArrayList());
			
		}
			
		// With 450 rows and a limit of 200, the loop sends rows 0 to 199, then 200 to 399, then
		// 400 to 449: three calls in all.
		while (currentRow < batchedUpds) {
			
			int remainingUpds = batchedUpds - currentRow;
			
			// if there are more rows to be executed, than allowed limit, execute only allowed limit
			remainingUpds = (remainingUpds > max_batched_updates) ? max_batched_updates : remainingUpds;
					
			for (int i=0; i < taskParams.length; i++) {
				ParmValueItem[] values = taskParams[i].getValue();

				ParmValueItem[] newValues = new ParmValueItem[remainingUpds];
				
				for (int j = 0; j < remainingUpds; j++) {
					// Copies the rows for this batch, starting at currentRow. Every value must be
					// a SimpleParmValueItem, or the cast throws ClassCastException.
					newValues[j] = (SimpleParmValueItem)values[currentRow + j];
				}
				
				runParams[i] = new ParameterValue();
				runParams[i].setName(taskParams[i].getName()); 
				runParams[i].setValue(newValues);
			} 
			
			currentRow += remainingUpds;
			
			//Run the procedure and collect the response
			response = runProcedure (spec, runParams, options);
			
			// The same list is passed on each time, so messages from every batch accumulate in row
			// order.
			responses = getResponse(response, command, responses);
		}
		
		return (I18NMessage[]) responses.toArray(new I18NMessage[0]);
	}	

	/**
	 * Scans each reply detail. Query framework output only yields a message under the validate
	 * command, and a report status of "prompting" aborts with a logon error, which also stops any
	 * remaining batches.
	 */
	private ArrayList getResponse(AsynchReply response, String command, ArrayList responses) throws AgentServiceException, Throwable {
		// no reply when the task was cancelled
		if (response == null) {
			return responses;
		}
            	
		AsynchDetail[] details = response.getDetails();
		for ( int k=0; k<details.length; k++) {
			if (details[k] instanceof AsynchDetailQueryFrameworkOutput) {	
				AsynchDetailQueryFrameworkOutput detail = (AsynchDetailQueryFrameworkOutput)details[k];
				if (VALIDATE_COMMAND.equals(command)) {
					if (detail != null && detail.getOutput() != null && detail.getOutput().get_value() != null) {
						I18NMessage error = getErrorMessage(detail.getOutput());
						if (error != null) {
							responses.add(error);
						}
					}
				}
			} else if (details[k] instanceof AsynchDetailReportStatus) {
				AsynchDetailReportStatus detail = (AsynchDetailReportStatus)details[k];
				if (detail.getStatus().getValue() == "prompting") {
                	throw new AgentServiceException(AsvI18NCode.MSG_ASV_STORED_PROCEDURE_LOGON_INVALID, new Object[]{});
                }				
			}
		}
		return responses;
	}
	
	/**
	 * Reads the output XML with external general entities, external parameter entities and
	 * external DTD loading turned off. Returns a warning holding the text of the first message
	 * element that has a code attribute under /response/messageFolder, or null if there is none.
	 */
	private I18NMessage getErrorMessage(XmlEncodedXML xml) throws Throwable{
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Reader xmlReader = new StringReader(xml.get_value());
        Document doc;
		doc = reader.read(xmlReader);
		Node responseNode = doc.selectSingleNode("/response/messageFolder/message[@code]");
        String response = responseNode != null ? responseNode.getStringValue() : null;
		return (response == null) ? null : new I18NMessage(AsvI18NCode.MSG_ASV_STORED_PROCEDURE_INVALID, new Object[]{response}, SeverityEnum.warn);	
	}
	
	/**
	 * The task is invalid if any link in this chain is missing: the task, the name property, its
	 * value or the name string. It is also invalid if neither a metadata model nor a model package
	 * is given, or if the first entry of the one used has no search path. A blank name passes here
	 * and is rejected later by getQueryFrameworkSpecReq.
	 */
	private I18NMessage[] validateProcName() {
		I18NMessage[] messages = new I18NMessage[0];
		
		StoredProcedureTask procedure = getStoredProcedureTask();
		
		String procName = null;
		boolean invalid = false;
		
		if (procedure == null) {
			invalid = true;
		}
		else {
			MetadataModelItemNameProp mminp = procedure.getStoredProcedureName();
			
			if (mminp == null) {
				invalid = true;
			}
			else {
				MetadataModelItemName mmin = mminp.getValue();
				
				if (mmin == null) {
					invalid = true;
				}
				else {
					procName = mmin.get_value();
					if (procName == null) {
						invalid = true;
					}
				}
			}
			if (!invalid) {
				BaseClassArrayProp bcap = procedure.getMetadataModel();
				if (bcap == null) {
					bcap = procedure.getMetadataModelPackage();
				}
				if (null != bcap) {
					BaseClass[] bcArray = bcap.getValue();
					if (bcArray != null && bcArray.length > 0) {
						StringProp searchPath = bcArray[0].getSearchPath();
						if (searchPath == null) {
							invalid = true;
						}
					}
					else {
						invalid = true;
					}
				}
				else {
					invalid = true;
				}
			}
		}

		// Returns a single error whose only argument is an empty string, or an empty array when
		// the task is valid.
		if (invalid) {
			messages = new I18NMessage[] { new I18NMessage(
					AsvI18NCode.MSG_ASV_STORED_PROCEDURE_INVALID,
					new String[] { "" }, SeverityEnum.error) };
		}
		
		return messages;
	}
	
	/*
	 *  Run specified stored procedure with the specified parameters
	 */
	private AsynchReply runProcedure(QueryFrameworkSpecification spec, ParameterValue[] params, Option[] options) throws LocalizableException {
		// Returning null here makes getResponse treat the batch as having no reply.
		if (isCancelled()) {
			setStatus(EventStatus.CANCELLED);
			return null;
		}
	
		//When history write locking is enabled, acquire a lock on the store ID before
		//running the specification and release it afterwards
		ResourceLock historyLock = null;
		String resource = getLockResourceKey(getStoreID());
		try {
			if (resource != null) {
				// Keeps asking the lock manager for a lock and locking it until it reports locked.
				// Each failure is logged at debug level and then retried.
				while (historyLock == null || !historyLock.isLocked()) {
					try {
			    		//acquire lock on the resource, retry until locked
						historyLock = SdsInstanceAwareResourceLockManager.instance().getResourceLock(resource);
						historyLock.lock();
					} catch (ResourceLockException e) {
						SDSLogger.getLogger(JSMCommonCategory.AUDIT).debug(e);
					}
				} 
			}
			//Now Run the specification from AgentMonitorUtil
			return AgentMonitorUtil.runSpecification(m_conversation, Client.ServiceEnum.BATCH_REPORT, spec, getHeaders(), getBaseClass(), params, options);
		
		} finally {
			// Runs even when runSpecification throws, so the lock is always released. A failed
			// unlock is only logged.
			if (historyLock != null) {
				try {
					historyLock.unlock();
				} catch (ResourceLockException e) {
					SDSLogger.getLogger(JSMCommonCategory.AUDIT).debug("error unlocking " + getStoreID().get_value());
				}
			}
		}	
	}
	
	/**
	 * Returns the store ID value only when the property "advanced.history.write.lock" reads as
	 * true and the store ID is not null. Boolean.valueOf accepts just "true" in any letter case,
	 * and an error reading the property counts as false.
	 */
	private String getLockResourceKey(Guid storeId) {
		boolean doLock = false;
		try{
			doLock = Boolean.valueOf(CRNProperties.getInstance().getProperty("advanced.history.write.lock")).booleanValue();
		} catch ( PropertiesException pe) { }
		if (doLock && storeId != null) {
			return storeId.get_value();
		}
		else {
			return null;
		}
	}
		
	/*
	 * Run-time test: validates a stored procedure task queried from content manager and prints "ok" or the
	 * first validation message on the console, then the parameter values or 'No parameter values.'.
	 *  
	 * The passport id and the search path need to be replaced with values of an actual stored procedure task.
	 */
	public static void main(String[] args) {
		BiBusHeader rawHeader = null;
		
		//configure system for CRN and CM Properties
		ICCLConfiguration icclconfig = CCLConfigurationFactory.createConfiguration();
		try {
			icclconfig.init();
		} 
		catch (CCLConfigurationException e2) {
			e2.printStackTrace();
		}
	
		CRNProperties crnConfig = CRNProperties.getInstance();
		crnConfig.init(icclconfig);

		CMProperties cmConfig = CMProperties.getInstance();
		cmConfig.init(icclconfig);
		
		//Set header component
		CAM cam = new CAM();
		rawHeader = new BiBusHeader();
		CAMPassport passport = new CAMPassport();
		passport.setId("PASSPORT_ID_PLACEHOLDER");
		cam.setCAMPassport(passport);
		rawHeader.setCAM(cam);
		
		JobBiBusHeaders headers = new JobBiBusHeaders(rawHeader);
		
		//Query cmx
		StoredProcedureTask spTask = null;
		ContentManagerServiceClientPort contentManager = null;
		try {
			contentManager = Client.instance().getContentManagerServiceClient(headers);
			// Fetches the properties that validate and getParameters read: procedure name,
			// metadata model, search path, parameters, assignments and options.
			BaseClass[] baseClasses = contentManager.query("/content/package[@name='go sales']/agentDefinition[@name='agent running prompted order details report']/storedProcedureTask[@name='new sql']", 
					new PropEnum[] { PropEnum.storedProcedureName, PropEnum.metadataModel, PropEnum.searchPath, PropEnum.parameters, PropEnum.parameterAssignments, PropEnum.options }, 
					new Sort[]{}, new QueryOptions());
			
			// Only a single result with a search path is used. Otherwise spTask stays null, and
			// validate reports the invalid-procedure message without calling the service.
			if (baseClasses != null && baseClasses.length == 1 && baseClasses[0].getSearchPath().getValue() != null) {
				spTask = (StoredProcedureTask)baseClasses[0];
			}
		} catch (SDKClientException e1) {
			e1.printStackTrace();
		} catch (EMFSecurityException e1) {
			e1.printStackTrace();
		} finally {
			if (contentManager != null )
				contentManager.close();
		}
		
		StoredProcedureTaskRunnable task = new StoredProcedureTaskRunnable(spTask, null, headers);
		
		try {
			ValidationResultHandler validateResult = new ValidationResultHandler(headers, SeverityEnum.warn);
			task.validate(validateResult);

			I18NMessage[] messages = validateResult.getMessages();
			if (messages != null && messages.length > 0) {
				System.out.println(messages[0].getMessage(Locale.getDefault()));
			} else  {
				System.out.println("ok");
			}
			
			ParameterValue[] pv = task.getParameters();
			if (pv != null && pv.length > 0) {
				// Prints the array object's default string form.
				System.out.println(pv.toString());
			}
			else {
				System.out.println("No parameter values.");
			}
		} catch (AgentServiceException e) {
			System.out.println(e.getLocalizedMessage());
		}		
	}
	
	/**
	 * Builds the XML command. Under a connection element it places the provider type, run locale
	 * "en-us", product locale "en", the passport and the content manager URI. After that comes an
	 * element named by command, holding an updateSet with the model path and an updateSubject
	 * named "subject1" that contains the procedure name.
	 */
	public static QueryFrameworkSpecification getQueryFrameworkSpecReq(JobBiBusHeaders header, 
			StoredProcedureTask procedure, String command) throws AgentServiceException {
		
		StringBuffer request = new StringBuffer();
		String QS_NAMESPACE		= "http://developer.norbevia.com/schemas/qf_xml_api/3/";
		String QS_FRAMEWORKSERVICE	= "QueryFrameworkService";
		String CM_URI = null;
		try {
			CM_URI = CMProperties.getInstance().getProperty("contentManager");
		} catch (PropertiesException e) {
			throw new AgentServiceException(I18NCode.MSG_CONFIG_PROPERTY_EXCP, new String[]{"contentManager"}, e);
		}
		String _locale = "en-us";
		QueryFrameworkSpecification qs = null;
		
		// Rejects a missing or whitespace-only procedure name, using the task's default name as
		// the message argument.
		if (procedure.getStoredProcedureName() == null || 
				procedure.getStoredProcedureName().getValue() == null || 
				(procedure.getStoredProcedureName() == null || procedure.getStoredProcedureName().getValue().get_value().trim().length() < 1)) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_STORED_PROCEDURE_INVALID, new String[]{procedure.getDefaultName().getValue()});
		}
		String procName = procedure.getStoredProcedureName().getValue().get_value();
		String procModel = null;
		// Uses the first metadata model's search path as the model path. Otherwise it takes the
		// first package's search path P and appends to it, giving "P/model[last()]".
		if (procedure.getMetadataModel() != null && procedure.getMetadataModel().getValue() != null) {
			procModel = procedure.getMetadataModel().getValue()[0].getSearchPath().getValue();
		}
		else if (procedure.getMetadataModelPackage() != null && procedure.getMetadataModelPackage().getValue() != null) {
			procModel = procedure.getMetadataModelPackage().getValue()[0].getSearchPath().getValue() + "/model[last()]";
		}
		
		if (procModel == null) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_STORED_PROCEDURE_MODEL_INVALID, new String[]{procedure.getDefaultName().getValue()});
		}
		
		Document document = DocumentHelper.createDocument();
		Element commandElement = document.addElement(new QName(
				"command", new Namespace("qs", QS_NAMESPACE)));
		Element connectionElement = commandElement.addElement("connection");
		Element dataSourceTypeElement = connectionElement
		.addElement("QFProviderType");
		dataSourceTypeElement.addAttribute("value", QS_FRAMEWORKSERVICE);
	
		Element runLocaleElement = connectionElement
				.addElement("runLocale");
		runLocaleElement.addAttribute("value", _locale);
		
		Element productLocaleElement = connectionElement
		.addElement("productLocale");
		productLocaleElement.addAttribute("value", "en");
		
		// The CAMPassport element is added before the header chain is read. If any link in that
		// chain is null, the element stays in the request without a value attribute.
		try {
			Element camPassport = connectionElement.addElement("CAMPassport");
			String passport = header.getBiBusHeader().getCAM().getCAMPassport().getId();
			camPassport.addAttribute("value", passport);
		} catch (NullPointerException nullPointer) {
		}
	
		Element cmURIElement = connectionElement
				.addElement("contentManagerURI");
		cmURIElement.addAttribute("value", CM_URI);
		
		Element updateElement = commandElement.addElement(command);
		
		Element updateSetElement = updateElement.addElement("updateSet");
		
		Element modelPathElement = updateSetElement.addElement("modelPath");
		
		modelPathElement.addText(procModel);
		
		Element updateSubjectElement = updateSetElement.addElement("updateSubject");
		updateSubjectElement.addAttribute("name", "subject1");
		updateSubjectElement.setText(procName);
		
		// The finished XML is logged at debug level under the trace category, then wrapped as the
		// specification's value.
		request.append(document.asXML());
		
		SDSLogger.getLogger(ASVCategory.TRACE).debug(request.toString());
		
		qs = new QueryFrameworkSpecification();
		qs.setValue(new Specification(request.toString()));
		return qs;		
	}
}
