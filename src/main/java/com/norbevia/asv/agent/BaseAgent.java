package com.norbevia.asv.agent;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.BaseStepObjectContainer;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.PromptPageGenerator;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.actions.PreviewAgentAction;
import com.norbevia.asv.actions.QueueAgentAction;
import com.norbevia.asv.actions.ValidateAgentAction;
import com.norbevia.asv.condition.AgentCondition;
import com.norbevia.asv.condition.AgentHotlist;
import com.norbevia.asv.history.AgentHistoryDetail;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetEmpty;
import com.norbevia.asv.resultset.ResultSetSortTopic;
import com.norbevia.asv.taskTargets.AgentMemoTarget;
import com.norbevia.asv.taskTargets.AgentReportTarget;
import com.norbevia.asv.taskTargets.memo.ResultSetDeliveryOptionsBuilder;
import com.norbevia.developer.schemas.bibus._3.AgentOutputHotList;
import com.norbevia.developer.schemas.bibus._3.AgentState;
import com.norbevia.developer.schemas.bibus._3.AsynchOption;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.lock.ResourceLock;
import com.norbevia.jsmcommon.lock.ResourceLockException;
import com.norbevia.jsmcommon.lock.ResourceLockManager;
import com.norbevia.jsmcommon.lock.jvm.JvmResourceLockFactory;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.RecursionDetector;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.util.ValidationResultHandler;
import com.norbevia.jsmcommon.util.datasource.NCDataSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Agent that runs a data source (a condition or a job event handler) to get a result set, records
 * it in history, and then queues its tasks. The data source must be set with setDataSource before
 * run, validate or preview, or those calls fail with a general or validation error.
 */
public abstract class BaseAgent extends BaseStepObjectContainer {

	public static final String RUN_SEQUENTIAL = "sequential";
	public static final String RUN_PARALLEL = "parallel";
 
	private ResultSet m_resultSet;
	private AgentCondition m_dataSource = null;
	private AgentState m_agentState;
	private NCDataSource m_eventOutput = null;
	private AgentOutputHotList m_agentOutputHotList = null;
	private boolean m_isTaskPromting = false;
	private PromptPageGenerator m_promptPageGenerator;
	/**
	 * Defaults to an empty array so callers never get null unless null is set.
	 */
	private ResultSetSortTopic[] m_sortTopicsList = new ResultSetSortTopic[0];
	/** List of ids of report objects that are attached to a memo task. **/
	private ArrayList m_attachedReportIds = null;

    /**
     * Constructor
     * 
     * @param obj 
     * @param headers
     */
	public BaseAgent( BaseAgentDefinition obj, JobBiBusHeaders headers ) {
		super( obj, null, headers );
		// An empty result set with no metadata, in the user's content locale, keeps getResultSet
		// non-null until setResultSet replaces it.
		m_resultSet = ResultSetEmpty.getResultSetNoMetadata( LocaleUtil.getLocale(
			getHeaders().getUserPreferenceContentLocale() ) );
	}
    
	public abstract String getSequencing();

	public abstract String getEventKey();

	protected abstract void postProcessTasks();

	public boolean isReportAttached(String searchPath) {
		//We need to build a list of Ids of all report objects that are attached somewhere
		//in the agent.
		if (m_attachedReportIds == null)
		{
			// The list is built once and cached, so steps added after the first call are never
			// seen. Only direct sub-steps and their children are searched.
			m_attachedReportIds = new ArrayList();
			List memoTasks = new ArrayList();
			List reportIdNamePOJOList = new ArrayList();
			List subSteps = getSubSteps();
			Iterator iter = subSteps.iterator();

			//Loop through the step objects to find all report and memo tasks
			while (iter.hasNext()) {
				Object next = iter.next();
				if (next instanceof BaseStepObjectContainer) 
				{
					BaseStepObjectContainer container = (BaseStepObjectContainer) next;
					List steps = container.getSubSteps();
					for (int j = 0; j < steps.size(); j++)
					{
						Object obj = steps.get(j);
						if (obj instanceof AgentMemoTarget)
						{
							//We have a memo task reponsible for distributing reports.
							//We will go through it later to see which reports are
							//distributed by it.
							memoTasks.add(next);
						}
						if (obj instanceof AgentReportTarget)
						{
							//This is a report task responsible for running and delivering
							//a report.  We will use the search path and name of the
							//container to match with the search path and name of any
							//reports contained in a memo task.
							ReportIdNamePOJO report = 
								new ReportIdNamePOJO(
									container.getSearchPathStoreID(),
									container.getBaseClass().getDefaultName().getValue());
							reportIdNamePOJOList.add(report);
						}
					}
				}
			}
			boolean isAttached = false;
			//Now loop through reports tasks and check and see if any memo
			//tasks contain it.
			 Iterator reportIdsIter = reportIdNamePOJOList.iterator();
			 while (reportIdsIter.hasNext())
			 {
				ReportIdNamePOJO reportIdNamePOJO = (ReportIdNamePOJO)reportIdsIter.next();
				String reportId = reportIdNamePOJO.getId();
				String reportName = reportIdNamePOJO.getName();
				for (int i = 0; i < memoTasks.size(); i++)
				{
					List steps = ((BaseStepObjectContainer)memoTasks.get(i)).getSubSteps();
					// This relies on the memo target being the first sub-step of its container.
					AgentMemoTarget memoTask = (AgentMemoTarget) steps.get(0);
					// A report counts as attached if the memo refers to it by store ID or by
					// default name. Only the store ID is recorded, so searchPath must be given in
					// that form.
					isAttached = memoTask.isAttached(reportId);
					if (isAttached == false)
					{
						isAttached = memoTask.isAttached(reportName);
					}
					if (isAttached)
					{
						m_attachedReportIds.add(reportId);
					}
				}
			}
			
		}
		//Now see if this searchpath is already in our list of attached reports.
		return m_attachedReportIds.contains(searchPath);
	}

	public void checkForRecursion() throws AgentServiceException {
		try {
			RecursionDetector.testForRecursion(
									this.getBaseClass().getStoreID().getValue(),
									this.getSubmitOptions(), this.getHeaders());
		} catch (SDKClientException e) {
			throw new AgentServiceException(e);
		} catch (EMFSecurityException e) {
			throw new AgentServiceException(
					AsvI18NCode.MSG_ASV_GENERAL_ERROR, 
					new Object[] { e });
		} catch (SDSServiceException sds) {
			throw new AgentServiceException(sds );
		}
	}

	/**
	 * cancel this conditional task.
	 */
	public void cancel() {
		// The data source is cancelled before the tasks, so a condition still running stops early.
		if ( m_dataSource != null ) {
			m_dataSource.cancel();
		}
		super.cancel();
	}
    
	/**
	 * execute the data source to generate an initial result set
	 * set the result set to the hotlist, and
	 * then queue the steps.
	 * 
	 * @param nextAction
	 */
	public void run(AgentAction nextAction) throws AgentServiceException {
		ResourceLock lock = null;

        try {
            if (isCancelled()) 
            {
               this.setStatus(EventStatus.CANCELLED);
            } else
            {
                // A lock manager placed on the thread takes priority. Otherwise a lock local to
                // this JVM is keyed by the agent's store ID. A ResourceLockException from either
                // becomes the simultaneous-run warning below.
                ResourceLockManager lockManager = (ResourceLockManager)ThreadProperties.getObject("resource.lock.manager");
                if (lockManager != null)
                {
                	lock = lockManager.getResourceLock( this.getStoreID().get_value());
                }
                else
                {
                	lock = JvmResourceLockFactory.instance().getLock(this.getStoreID().get_value());
                }
                try
                {
                	// lock() is inside the try, so a failed lock still reaches the finally.
                	// isLocked keeps that path from unlocking a lock that was never taken.
                	lock.lock();
                    m_dataSource.run();	//c.rep existence condition, job event...
                    
                    AgentHotlist hotlist = new AgentHotlist(this);
                    hotlist.buildHotlist(m_resultSet);
                } finally
                {
                    try
                    {
                    	if (lock.isLocked()) {
                    		lock.unlock();
                    	}
                    } catch (Exception e)
                    {
                    	SDSLogger.getLogger( ASVCategory.RUNTIME ).log( SDSLevel.INFO, e);                        
                    	SDSLogger.getLogger( JSMCommonCategory.AUDIT ).debug( "error unlocking " + this.getStoreID().get_value());
                    }
                }
                // This runs after the lock is released.
                postProcessTasks();
                
                // An empty result is recorded as "condition not met", but the tasks are still
                // queued below.
                if ( m_resultSet.isEmpty() ) {
                    AgentHistoryDetail detail = new AgentHistoryDetail(this);
                    detail.addMessage(AsvI18NCode.MSG_ASV_CONDITION_NOT_MET, null, SeverityEnum.info); 
                }
                
                // A null output hotlist ends the run with a general error before any task is
                // queued.
                addAgentOutputHistoryDetail(getAgentOutputHotlist());
                
                //queue all of the tasks
                QueueAgentAction action = new QueueAgentAction();
                // Only "parallel" queues tasks in parallel. Any other value runs them in sequence.
                action.queueAgentTasks(this, this.getSequencing().equals(RUN_PARALLEL));
            }
        } catch (ResourceLockException ex) {
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_SIMULTANEOUS_AGENT_RUN, 
                new Object[] {ex.getMessage()}, SeverityEnum.warn);
        } catch (AgentServiceException ex) {
            throw ex;
        } catch (Exception ex) {
        	throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, 
                new Object[] {ex});
        } finally
        {
            //the failure tasks are queued in every case
            try {
                QueueAgentAction action = new QueueAgentAction();
                action.queueAgentFailureTasks(this);
            } catch (TaskPersistLayerException ex) {
            	throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, 
                    new Object[] {ex});
            }
        }
	}

	/**
	 * validate all of the tasks
	 * @param validateResult the ValidationResultHandler accepting the validation results.
	 * @throws AgentServiceException
	 */
	public void validate(ValidationResultHandler validateResult) throws AgentServiceException {
		try {
			if ( isCancelled() ) {
				this.setStatus(EventStatus.CANCELLED);
			} else  {
        // Validation checks the data source without running it, so the tasks get the result set
        // that is current at this point.
        m_dataSource.validate( validateResult );
				// ideally, we would not need to force full results on tasks but this is 
				// necessary in order to ensure that validation reports on columns required.
				this.forceFullResultsOnTasks();
				
				ValidateAgentAction vaa = new ValidateAgentAction(validateResult);
				vaa.executeInSeries(this);

				// Task dependencies are checked only after every task has been validated in
				// series.
				vaa.validateAgentTaskDependencies(this);
			}
		} catch ( AgentServiceException e ) {
			throw e;
		} catch (Throwable t) {
			throw new AgentServiceException( AsvI18NCode.MSG_ASV_VALIDATION_FAIL,
				new Object[] { t });
		}
	}

    /**
     * @param previewResult PreviewResultHandler
     * @throws AgentServiceException
     */
    public void preview(PreviewResultHandler previewResult) throws AgentServiceException {
        try {
            if ( isCancelled() ) {
                this.setStatus(EventStatus.CANCELLED);
            } else  {
                // Unlike run, preview takes no lock, builds no hotlist and queues no failure
                // tasks.
                m_dataSource.run();
                // ideally, we would not need to force full results on tasks but this is 
                // necessary in order to ensure that preview reports on columns required.
                this.forceFullResultsOnTasks();

                PreviewAgentAction paa = new PreviewAgentAction(previewResult);
                paa.execute(this);
            }
        } catch ( AgentServiceException e ) {
            throw e;
        } catch (Throwable t) {
        	throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR,
                        new Object[] { t });
        }
    }

    /**
     * Set the initial result set
     * Result equals temporal result
     * 
     * @param result_set
     */
	public void setResultSet(ResultSet result_set){
	    m_resultSet = result_set;
	}

    /**
     * 
     * @return ResultSet for Agent
     */
    public ResultSet getResultSet(){
        return m_resultSet;
    }

	/**
	 * add the task to the work queue
	 *
	 * @throws TaskPersistLayerException
     */
	protected void queueStepsForExecution(boolean parallel) throws AgentServiceException, TaskPersistLayerException {
		QueueAgentAction action = new QueueAgentAction();
		action.queueAgentTasks(this, parallel);
	}

	/**
	 * Add the details of the hotlist to the agent history
	 * @param hotlist
	 */
	private void addAgentOutputHistoryDetail(AgentOutputHotList hotlist) throws AgentServiceException {
		if ( hotlist == null ) {
			String msg = "Agent hotlist is null (agent run)";
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, 
						new Object[] { msg });
		} else {
			AgentHistoryDetail assist = new AgentHistoryDetail(this);
			assist.addOutputDetail(hotlist);
		}
	}
	

    /**
     * Get history location option if present
     * 
     * @return AsynchOptionSearchPathSingleObject
     */
    public AsynchOptionSearchPathSingleObject getHistoryLocation() {
    	// Returns null when the option is absent or holds a different option type.
    	AsynchOption historyOption = (AsynchOption)OptionUtils.findFirstOptionWithNameEnum(getSubmitOptions(), AsynchOptionEnum.historyLocation);
        return historyOption instanceof AsynchOptionSearchPathSingleObject ? (AsynchOptionSearchPathSingleObject)historyOption : null;
    }

    public AsynchOptionStringArray getRunContextID()
    {
    	AsynchOption contextIDOption = (AsynchOption)OptionUtils.findFirstOptionWithNameEnum(getSubmitOptions(), AsynchOptionEnum.runContext);
        return contextIDOption instanceof AsynchOptionStringArray ? (AsynchOptionStringArray)contextIDOption : null;
    }
    
    public TaskID getParentTaskID()
    {
        AsynchOptionStringArray contextIDs = getRunContextID();
        
        // The last entry of the run context is taken as the parent, so ["a","b"] yields the task
        // for "b". Call parentTaskIDExists first, because a missing run context throws here. An
        // empty array also throws.
        return TaskID.fromEventId( contextIDs.getValue()[ contextIDs.getValue().length-1]);
    }
    
    public boolean parentTaskIDExists()
    {
        return getRunContextID() != null;
    }

	public void setAgentState(AgentState agentState) {
		m_agentState = agentState;
	}

	public AgentState getAgentState() {
		return m_agentState;
	}

	final String nameTag = "@name='";
	
	public void onTaskFailed(AgentTask task) throws AgentServiceException {
		// A failed task is recorded in history only when the result set has data items.
		if ( getResultSet().numDataItems() > 0 ) {
			String name = "";
			BaseClass taskStepBaseClass = task.getCurrentStep().getBaseClass();
			TokenProp defName = taskStepBaseClass.getDefaultName();
			if (null != defName){
				name = defName.getValue();
			} else {
				name = taskStepBaseClass.getSearchPath().getValue();
				// Only a first "@name='" that starts beyond position 7 is used. For
				// "x[@name='Sales']" it is at index 1, so the whole path is kept as the name.
				if (name.indexOf(nameTag)> nameTag.length()) {
					// The name is taken after the last "@name='" and the final two characters "']"
					// are dropped, so ".../report[@name='Sales']" gives "Sales".
					name = name.substring(name.lastIndexOf(nameTag)+nameTag.length() , name.length() -2 );
				}
			}
			AgentHistoryDetail hist = new AgentHistoryDetail(this);
			hist.addMessage(AsvI18NCode.MSG_ASV_TASK_FAILED, 
					new Object[] { name },
					SeverityEnum.info );
		}
	}
	
	
	public void setEventOutput(NCDataSource output) {
		m_eventOutput = output;
	}
	
	public boolean usesEventOutput() {
		return usesEventOutput(this);
	}
	
	private boolean usesEventOutput(BaseStepObjectContainer parentBso) {
		boolean uses = false;
		Iterator steps = parentBso.getSubSteps().iterator();
		while(uses==false && steps.hasNext()) {
			// Depth-first search that stops at the first memo target whose delivery options use
			// the event output. Nested containers are searched recursively.
			BaseStepObject bso = (BaseStepObject)steps.next();
			if (bso instanceof AgentMemoTarget) {
				if (ResultSetDeliveryOptionsBuilder.usesEventOutput(((AgentMemoTarget)bso).getOptions())) {
					uses=true;
				}
			} else if (bso instanceof BaseStepObjectContainer) {
				// A nested container that does not use the event output returns false, and the
				// search goes on with the next sibling.
				uses = usesEventOutput((BaseStepObjectContainer)bso);
			}
		}
		return uses;
	}
	
	public NCDataSource getEventOutput() {
		return m_eventOutput;
	}
	
	public void setSortTopics(ResultSetSortTopic[] topicsList) {
		m_sortTopicsList = topicsList;
	}

	public ResultSetSortTopic[] getSortTopics() {
		return m_sortTopicsList;
	}

	public void setAgentOutputHotlist(AgentOutputHotList hotlist) {
		m_agentOutputHotList = hotlist;
	}

	public AgentOutputHotList getAgentOutputHotlist() {
		return m_agentOutputHotList;
	}
	
	public boolean isTaskPromting() {
		return m_isTaskPromting;
	}
	
	public void setTaskPromting(boolean isTaskPromting) {
		m_isTaskPromting = isTaskPromting;
	}

	public PromptPageGenerator getPromptPageGenerator() {
		return m_promptPageGenerator;
	}

	public void setPromptPageGenerator(PromptPageGenerator promptPageGenerator) {
		m_promptPageGenerator = promptPageGenerator;
	}
	
	// hands the agent's full result set to every task
	private void forceFullResultsOnTasks() {
		Iterator iter = this.getSubSteps().iterator();
		while (iter.hasNext()) {
			// Every direct sub-step must be an AgentTask, or the cast below throws. That failure
			// is reported as a validation or general error.
			BaseStepObject step = (BaseStepObject) iter.next();

			// add the full result set to each task so that we can detect the columns and process
			( (AgentTask) step ).setResultSet( m_resultSet );
		}
	}
	
    /**
     * Set the datasource for the agent, either a condition or a job event handler
     *
     * @param dataSource - condition or Job Event Handler
     */
    protected void setDataSource(AgentCondition dataSource) {
        m_dataSource = dataSource;
    }
}
