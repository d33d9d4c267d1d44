/*
 * A step object that targets one content-store item and runs it through an asynchronous
 * conversation whose replies set this step's event status. run, preview and validate each resolve
 * options and parameters and trim the parameters against the result set of the nearest enclosing
 * AgentTask. run then hands them to the action, preview records them, and validate checks them for
 * missing values. The class also gathers TSE run commands (save report path, save task info, set
 * history parameters), and preQueueTask places them ahead of a BiBusRunSpec's own commands.
 * Lookups of the enclosing agent, task and result set walk up the parent chain, starting with this
 * object.
 */
package com.norbevia.asv;

import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.parameters.MissingParameterHandler;
import com.norbevia.asv.parameters.TaskParameterInfo;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.MultilingualToken;
import com.norbevia.developer.schemas.bibus._3.MultilingualTokenProp;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.RunConditionEnum;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.event.EventStatusUtil;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.AsyncConversation;
import com.norbevia.jsmcommon.soap.util.AsyncConversationStatusListener;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SaveReportPathCmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SaveTaskInfoCmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SetHistoryParametersCmdSpec;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class is the base class that is derived from by all appropriate BaseStepObjects
 */
public abstract class BaseAgentTaskTarget extends BaseStepObject implements AsyncConversationStatusListener
{
	/**
	 * Created on the first addTseCommands call and null until then; clearTseCommand empties it but
	 * leaves it non-null, so preQueueTask still rewrites spec.runCommands afterwards.
	 */
	private ArrayList<CmdSpec> tseRunCommands;
	/**
	 * Shared by every instance; saveOutputToVariable increments it before use, so the first
	 * generated name is report1001sp, the next report1002sp.
	 */
	private static int reportVarCounter = 1000; 
	
	/**
	 * The conversation is created here and registers this object as its listener, so
	 * updateConversationStatus receives the status of each reply.
	 */
	public BaseAgentTaskTarget(BaseClass baseClass, BaseStepObject parent, JobBiBusHeaders headers)
	{	
		super(baseClass, parent, headers);
		m_conversation = new AsyncConversation();
		m_conversation.addStatusListener(this);
	}
	
	/**
	 * To cancel this step object, the BIBus conversation needs to be cancelled
	 * 
	 * @see com.norbevia.asv.BaseStepObject#cancel()
	 */
	public void cancel() 
	{
		// Sets the base cancel flag and also cancels the conversation, so that isCancelled, which
		// reads the conversation, reports true.
		super.cancel();
		getConversation().cancel();
	}

	public boolean isCancelled()
	{
		// Reads the conversation's state rather than the base class flag; the two only agree
		// because cancel updates both.
		return getConversation().isCancelled();
	}
	
	public void run(AgentAction action) throws AgentServiceException 
	{	
		// A cancelled step is marked CANCELLED and the action is never called.
		if (isCancelled())
		{
			setStatus(EventStatus.CANCELLED);
			return;		
		}
		
		Option [] options = ResolveOptionsUtil.resolveOptions(this);

		ParameterValue [] parameters = ResolveParametersUtil.resolveParameters(this);

		// get the current result set of parent task
		ResultSet resultSet = getResultSet();

		//Trim the parameters
		parameters = ResolveParametersUtil.trimToTargetParams(parameters, this, resultSet);
				
		try
		{
			// Runs against the monitor service with this step's search path, which is null when
			// the base class has no search path.
			action.runAgentTaskTarget(Client.ServiceEnum.MONITOR_SERVICE, getSearchPath(), parameters, options);
		}
		catch(LocalizableException ase)
		{
			// Localizable failures from the action reach callers only as AgentServiceException.
			throw new AgentServiceException(ase); 
		}
	}

	/**
	 * Checks this object first and then each ancestor; returns null when no BaseAgent is in the
	 * chain.
	 */
	public BaseAgent getBaseAgent()
	{
		BaseStepObject stepObj = this;
		
		while (stepObj != null)
		{
			if (stepObj instanceof BaseAgent)
			{
				return (BaseAgent) stepObj;
			}
			stepObj = stepObj.getParent();
		}
		return null;
	}
	
	/**
	 * Returns the nearest AgentTask, or null. validate and preQueueTask use the result directly,
	 * so they need an AgentTask in the chain.
	 */
	public AgentTask getBaseTask()
	{
		BaseStepObject stepObj = this;
		
		while (stepObj != null)
		{
			if (stepObj instanceof AgentTask)
			{
				return (AgentTask) stepObj;
			}
			stepObj = stepObj.getParent();
		}
		return null;
	}
	
	/**
	 * Get the bypassExecution flag
	 */
	public boolean getByPassExecution()
	{
		// Unlike the other lookups, this walk does not stop at the first AgentTask; it goes on to
		// the root, so the outermost AgentTask's flag wins. If the inner task is bypassed and the
		// outer is not, the result is false.
		BaseStepObject stepObj = this;
		
		boolean bypassed = false;
		
		while (stepObj != null)
		{
			if (stepObj instanceof AgentTask)
			{
				bypassed = ((AgentTask) stepObj).byPassedExecution();
			}
			stepObj = stepObj.getParent();
		}
		return bypassed;
	}
	
	/**
	 * Stops at the first AgentTask whose result set is non-null; if the nearest task returns null,
	 * the walk goes on to tasks further up.
	 */
	public ResultSet getResultSet()
	{
		BaseStepObject stepObj = this ;
		ResultSet result = null;
		
		//Find the containing AgentTask.  It holds the resultset we need
		while (result == null && stepObj != null)
		{
			if (stepObj instanceof AgentTask)
			{
				result = ((AgentTask) stepObj).getResultSet();
			}
			stepObj = stepObj.getParent();
		}
		return result;
	}
	
	public AsyncConversation getConversation()
	{
		return m_conversation;
	}
	
	/**
	 * Uses the parent's default name, not this step's. Returns an empty string when that name is
	 * null, and needs a non-null parent.
	 */
	protected String getName()
	{
		return (getParent().getBaseClass().getDefaultName() != null) ? getParent().getBaseClass().getDefaultName().getValue() : "";
	}
	
	/**
	 * The reply itself is ignored. A status is mapped through EventStatusUtil, and a missing
	 * status counts as FAILED.
	 */
	public void updateConversationStatus(AsynchReply reply, AsynchReplyStatusEnum replyStatus) 
	{		
		if (replyStatus != null)
		{
			setStatus(EventStatusUtil.getEventStatus(replyStatus));
		}
		else
		{
			setStatus(EventStatus.FAILED);
		}
	}
	
	/**
	 * Nothing happens here; run is what sets CANCELLED when it finds the conversation cancelled.
	 */
	public void onConversationCancel() 
	{	
	}
	
	/**
	 * Resolves the same options and trimmed parameters as run, but records them as a single
	 * TaskRunInfo instead of executing. On failure it records a TaskRun built with the flag true
	 * and then rethrows, so the caller still sees the error.
	 */
	public void preview(PreviewResultHandler previewResult) throws AgentServiceException 
	{

		try
		{
			Option [] options = ResolveOptionsUtil.resolveOptions(this);
			ParameterValue [] parameters = ResolveParametersUtil.resolveParameters(this);
			
			// get the current result set of parent task
			ResultSet resultSet = getResultSet();
			
			//Trim the parameters
			parameters = ResolveParametersUtil.trimToTargetParams(parameters, this, resultSet);

			//Make a TaskRunInfo with the resolved results for the option and parameter.
			TaskRunInfo taskRunInfo = new TaskRunInfo(options, parameters);
			previewResult.addTaskRun(new TaskRun(this,  new TaskRunInfo[]{taskRunInfo}));
		}
		catch (AgentServiceException ase)
		{
			previewResult.addTaskRun(new TaskRun(this, true));
			throw ase;
		}
	}
	
	/**
	 * Unlike preview, resolution errors are turned into validation messages and not rethrown;
	 * missing target parameters are checked against the enclosing task's parameter info.
	 */
	public void validate(ValidationResultHandler validateResult) throws AgentServiceException 
	{
		try
		{
			// get the current result set of parent task
			ParameterValue[] parameters = ResolveParametersUtil.resolveParameters(this);			
			ResultSet resultSet = getResultSet();

			//Trim the parameters
			parameters = ResolveParametersUtil.trimToTargetParams(parameters, this, resultSet);

			TaskParameterInfo taskParameterInfo = getBaseTask().getParameterInfo();
			MissingParameterHandler mph = new MissingParameterHandler(validateResult, taskParameterInfo.getTargetParameters());	
			mph.validateMissingParameters(getBaseTask(), taskParameterInfo.getTargetParameters() , parameters, resultSet);					
		}
		catch (AgentServiceException ase)
		{
			validateResult.addValidationMessage(new I18NMessage(ase.getI18NCode(), ase.getParams(), ase.getSeverity()));
		}

	}
	
	/**
	 * Always warn, whatever validate found.
	 */
	public SeverityEnum getMaximumValidationSeverity()
	{
		// always return a warning
		return SeverityEnum.warn;
	}
	
	public void clearTseCommand()
	{
		if (tseRunCommands != null) tseRunCommands.clear();
	}
	
	/**
	 * Appends in the given order and keeps duplicates; a null array fails on cmds.length.
	 */
	public void addTseCommands(CmdSpec[] cmds)
	{
		if (tseRunCommands == null)
		{
			tseRunCommands = new ArrayList<CmdSpec>();	
		}
		
		for (int i=0; i!=cmds.length; i++)
		{
			tseRunCommands.add(cmds[i]);	
		}
	}
	
	/**
	 * With a runOnFailure condition, each call appends another SetHistoryParametersCmdSpec. This
	 * step's commands are then placed first, so ours [A,B] and the spec's [C] become [A,B,C].
	 */
	public void preQueueTask(BiBusRunSpec spec)
	{
		RunConditionEnum rc = this.getBaseTask().getTaskRunCondition();
		

		if (rc.equals(RunConditionEnum.runOnFailure))
		{
			addTseFailCommands();	
		}
		
		if (tseRunCommands != null)
		{
			// Merge our commands ahead of the ones already in the spec
			List<CmdSpec> mergedCmds = new ArrayList<CmdSpec>();;
			mergedCmds.addAll(tseRunCommands);
			if (spec.runCommands != null)
			{
				mergedCmds.addAll(Arrays.asList(spec.runCommands));
			}

			
			spec.runCommands = mergedCmds.toArray(new CmdSpec[0]);
		}
	}
	
	protected void addTseFailCommands()
	{
		addTseCommands(new CmdSpec[] { new SetHistoryParametersCmdSpec() });
	}
	
	/**
	 * Queries the content manager by this step's search path. It returns the name whose locale
	 * string equals the argument exactly, so "en" does not match "en-us", and otherwise the
	 * default name. A null locale, no results or a client or security error gives null; the errors
	 * are only logged at debug level. The port is closed in the finally block in every case.
	 */
	public String getTargetName(String locale)
	{
		if (locale == null)
		{
			return null;
		}
		String reportName = null;
		PropEnum[] props = new PropEnum[] { PropEnum.searchPath, PropEnum.defaultName, PropEnum.name};

		ContentManagerServiceClientPort cmPort = null;
		try 
		{
			cmPort = Client.instance().getContentManagerServiceClient(getHeaders());
			BaseClass[]  reports = cmPort.query(getBaseClass().getSearchPath().getValue(), props, null, null);	
			
			if (reports != null && reports.length > 0)
			{
				MultilingualTokenProp name = reports[0].getName();
				MultilingualToken[] names = name.getValue();
				if (names != null)
				{
					for (int i=0; i<names.length; i++)
					{
						if (names[i].getLocale().equals(locale))
						{
							reportName = names[i].getValue();
							break;
						}
					}
				}
				if (reportName == null)
				{
					reportName = reports[0].getDefaultName().getValue();
				}
			}
		}
		catch (SDKClientException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug("Cannot resolve reportName");
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug(e);
		}
		catch (EMFSecurityException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug("Cannot resolve reportName");
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug(e);
		}
		finally
		{
			if (cmPort != null)
			{
				cmPort.close();
			}
		}
		return reportName;
	}
		
	
	/**
	 * Adds commands to store report variable spec at TSE run time
	 */
	public String saveOutputToVariable()
	{
		// Each call queues a SaveReportPathCmdSpec under a new variable name for the enclosing
		// agent's parent task and returns that name, which callers use to read the saved path at
		// TSE run time.
		reportVarCounter++; 
		
		String reportSPVarName = "report" + reportVarCounter + "sp";

		CmdSpec cmd = new SaveReportPathCmdSpec(reportSPVarName, getBaseAgent().getParentTaskID());
		addTseCommands(new CmdSpec[] { cmd });

		return reportSPVarName;
	}
	
	/**
	 * Find out if a SaveReportPathCmdSpec exists for a given task ID
	 * @return boolean
	 */
	public boolean SaveReportPathCmdExistsForTaskID(){
		// Looks only in this step's own command list, matching the command's taskID string against
		// the agent's parent task ID as text; a match needs a BaseAgent ancestor.
		if (tseRunCommands != null)
			{
				//try to find a SaveReportPathCmdSpec for the given TaskID in the TSE runCommands array
				Iterator it = tseRunCommands.iterator();
				while (it.hasNext())
				{
					Object specNext = it.next();	
					if (specNext instanceof SaveReportPathCmdSpec)
					{
						// check for TaskID match
						TaskID theTaskID  = getBaseAgent().getParentTaskID();
						if (((SaveReportPathCmdSpec)specNext).taskID.equals(theTaskID.toString()))
						{
							return true;
						}
					}
				}
			}
		
		return false;
	}
	
	/**
	 * Find the SaveReportPathCmdSpec for a given task ID
	 * @return com.norbevia.jsmcommon.tse.run.commands.SaveReportPathCmdSpec
	 */
	public SaveReportPathCmdSpec getSaveReportPathCmdForTaskID(){


		// Same match as SaveReportPathCmdExistsForTaskID, but returns the first matching command,
		// or null.
		SaveReportPathCmdSpec ret_value = null;			//return value
		if (tseRunCommands != null)
		{
			//try to find a SaveReportPathCmdSpec for the given TaskID in the TSE runCommands array
			Iterator it = tseRunCommands.iterator();
			while (it.hasNext())
			{
				Object specNext = it.next();	
				if (specNext instanceof SaveReportPathCmdSpec)
				{
					// check for TaskID match
					TaskID theTaskID  = getBaseAgent().getParentTaskID();
					if (((SaveReportPathCmdSpec)specNext).taskID.equals(theTaskID.toString()))
					{
						ret_value = (SaveReportPathCmdSpec)specNext;	
						break;
					}
				}
			}
		}
		
		return ret_value;
	}
	
	/**
	 * Adds commands to store task info variable spec at TSE run time
	 */
	public String saveTaskInfoVariable()
	{
		// The name comes from the store ID, so repeated calls on one step give the same name and
		// queue another command each time; a step with no store ID fails here.
		String reportVarName = "taskInfo" + getStoreID().get_value();

		CmdSpec cmd = new SaveTaskInfoCmdSpec(reportVarName, getBaseAgent().getParentTaskID());
		addTseCommands(new CmdSpec[] { cmd });

		return reportVarName;
	}
	
	/**
	 * Checks if SaveTaskInfoCmdSpec exist in tse commands
	 * 
	 */
	public boolean SaveTaskInfoCmdExistsForTaskID(){
		// Same search as for report path commands, but for SaveTaskInfoCmdSpec entries.
		if (tseRunCommands != null)
			{
				//try to find a SaveTaskInfoCmdSpec for the given TaskID in the TSE runCommands array
				Iterator it = tseRunCommands.iterator();
				while (it.hasNext())
				{
					Object specNext = it.next();	
					if (specNext instanceof SaveTaskInfoCmdSpec)
					{
						// check for TaskID match
						TaskID theTaskID  = getBaseAgent().getParentTaskID();
						if (((SaveTaskInfoCmdSpec)specNext).taskID.equals(theTaskID.toString()))
						{
							return true;
						}
					}
				}
			}
		
		return false;
	}
	
	/**
	 * Returns SaveTaskInfoCmdSpec from tse commands
	 * 
	 */
	public SaveTaskInfoCmdSpec getSaveTaskInfoCmdSpecForTaskID(){


		// Returns the first SaveTaskInfoCmdSpec whose taskID text equals the agent's parent task
		// ID, or null.
		SaveTaskInfoCmdSpec ret_value = null;			//return value
		if (tseRunCommands != null)
		{
			//try to find a SaveTaskInfoCmdSpec for the given TaskID in the TSE runCommands array
			Iterator it = tseRunCommands.iterator();
			while (it.hasNext())
			{
				Object specNext = it.next();	
				if (specNext instanceof SaveTaskInfoCmdSpec)
				{
					// check for TaskID match
					TaskID theTaskID  = getBaseAgent().getParentTaskID();
					if (((SaveTaskInfoCmdSpec)specNext).taskID.equals(theTaskID.toString()))
					{
						ret_value = (SaveTaskInfoCmdSpec)specNext;	
						break;
					}
				}
			}
		}
		
		return ret_value;
	}
	
	public BaseParameter [] getTargetParameters(ResultSet agentResultSet) throws AgentServiceException
	{	
		BaseParameter[] targetParameters = null;
					
		getBaseTask();
			
		// Connection parameters are resolved against the caller's result set, not this step's own
		// getResultSet.
		ParameterValue [] connectionParams =  ResolveParametersUtil.resolveConnectionParameters(this, agentResultSet);
				
		// The base implementation returns null, so subclasses provide the target parameters.
		targetParameters = getTargetParametersImpl(connectionParams);
	
		return targetParameters;
	}
	
	protected BaseParameter[] getTargetParametersImpl(ParameterValue[] connectionParameters)throws AgentServiceException
	{
		return null;		
	}
	
	/**
	 * Although declared last, this null initializer runs right after the super call and before the
	 * constructor body, so the conversation assigned in the constructor is kept.
	 */
	private AsyncConversation m_conversation = null;
}
