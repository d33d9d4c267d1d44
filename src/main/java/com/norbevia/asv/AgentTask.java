package com.norbevia.asv;

import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.actions.PreviewAgentAction;
import com.norbevia.asv.actions.ValidateAgentAction;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.parameters.TaskParamGenerator;
import com.norbevia.asv.parameters.TaskParameterInfo;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetDataValue;
import com.norbevia.asv.resultset.ResultSetEmpty;
import com.norbevia.asv.resultset.ResultSetFilterEnum;
import com.norbevia.asv.resultset.ResultSetFiltered;
import com.norbevia.asv.resultset.ResultSetKey;
import com.norbevia.asv.resultset.ResultSetLinePieces;
import com.norbevia.asv.resultset.ResultSetSortTopic;
import com.norbevia.asv.resultset.ResultSetSorted;
import com.norbevia.asv.resultset.ResultSetTaskLevelFiltered;
import com.norbevia.asv.resultset.ResultSetTopic;
import com.norbevia.asv.resultset.SuppressionFilters;
import com.norbevia.asv.taskTargets.AgentReportTarget;
import com.norbevia.asv.taskTargets.AgentTaskTarget;
import com.norbevia.developer.schemas.bibus._3.AgentTaskDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseParameterAssignment;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.EventTypeEnum;
import com.norbevia.developer.schemas.bibus._3.EventTypeEnumArrayProp;
import com.norbevia.developer.schemas.bibus._3.MetadataModelItemNameProp;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterAssignmentDataItem;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.RunConditionEnum;
import com.norbevia.developer.schemas.bibus._3.RunConditionEnumProp;
import com.norbevia.developer.schemas.bibus._3.StringArrayProp;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The implementation of the AgentTask object (Agent Task task of an Agent)
 * 
 * 
 */
public class AgentTask extends BaseStepObjectContainer {

	private ResultSet m_filtered_results;
	private BaseStepObject m_currentStep;
	private boolean m_byPassExecution;
    private String m_reportPath;
	/**
	 * Constructor
	 * 
	 * @param agentTaskDefinition
	 *            the schema AgentTaskDefinition object this object is based
	 *            upon.
	 * 
	 * @param parent
	 *            the parent step object for this object.
	 * 
	 * @param loginHeaders
	 *            the job BiBus headers to use while communicating with other
	 *            services
	 * 
	 */
	public AgentTask(AgentTaskDefinition agentTaskDefinition,
			BaseStepObject parent, JobBiBusHeaders loginHeaders) {
		super(agentTaskDefinition, parent, loginHeaders);
	}

	/**
	 * The schema based AgentTaskDefinition object this wrapper class represents
	 * 
	 * @return a AgentTaskDefinition object
	 */
	public AgentTaskDefinition getAgentTaskDefinition() {
		// The definition passed to the constructor is what getBaseClass returns, so this cast
		// holds for objects built through it.
		return (AgentTaskDefinition) getBaseClass();
	}

	/**
	 * Provide the parameters for this task. The parameter information is
	 * generated from the task's result set and the search path of the current
	 * target, and stored as this task's parameter info.
	 * 
	 * @return the parameter values for this task.
	 */
	@Override
	public ParameterValue[] getParameters() throws AgentServiceException {

        // The search path stays null when the current step is neither kind of target. It then
        // reaches the parameter generator as null.
        String targetSearchPath = null;
        if (getCurrentStep() instanceof AgentTaskTarget) {
            AgentTaskTarget agentTaskTarget = (AgentTaskTarget) getCurrentStep();
            // A task target's own path is extended with "/report". A report target's path is used
            // as it is.
            targetSearchPath = agentTaskTarget.getSearchPath() + "/report";
        }
        else if (getCurrentStep() instanceof AgentReportTarget) {
            targetSearchPath = getCurrentStep().getSearchPath();
        }

		TaskParamGenerator pgen = new TaskParamGenerator();
        TaskParameterInfo parameterInfo = pgen.makeParameterInfo(this, getResultSet(), targetSearchPath);
		// Each call regenerates the parameter info and replaces what was stored before.
		setParameterInfo(parameterInfo);
		
        return getParameterInfo().getParameterValues();
        
	}

	/**
	 * get options for this task object.
	 * 
	 * @return an array of options objects for this task object.
	 */
	@Override
	public Option[] getOptions(){		
		// Returns null, not an empty array, when the definition has no options property.
		return getAgentTaskDefinition().getOptions() !=null ? getAgentTaskDefinition().getOptions().getValue() : null;		
	}
	
	/**
	 * The atomic target this task is currently going against.
	 * 
	 * @return the target this task is currently going against.
	 */
	public BaseStepObject getCurrentStep() {
		return m_currentStep;
	}

	/**
	 * The routine that performs validation on this object
	 * 
	 * @param validateResult
	 *            The result record that will be used to report the result of
	 *            the validate events.
	 */
	@Override
	public void validate(ValidationResultHandler validateResult)
			throws AgentServiceException {
		executeTask(new ValidateAgentAction(validateResult));
	}

	/**
	 * The routine that performs preview generation on this object
	 * 
	 * @param previewResult
	 *            The result record that will be used to report the result of the
	 *            previews events.
	 */
	@Override
	public void preview(PreviewResultHandler previewResult)
			throws AgentServiceException {
		executeTask(new PreviewAgentAction(previewResult));
	}

	/**
	 * The routine that performs what ever action is passed in( Run ,preview
	 * validate)
	 * 
	 * @param action
	 *            The action to be performed on this object
	 */
	@Override
	public void run(AgentAction action) throws AgentServiceException {
		// Clears the cached result set so that getResultSet rebuilds it from the agent's current
		// results for this run.
		m_filtered_results=null;
		executeTask(action);
	}

	/**
	 * This task method executes checking for cancelation and execution of any
	 * substeps
	 * 
	 * @param action
	 * @throws AgentServiceException
	 */
	public void executeTask(AgentAction action) throws AgentServiceException {

		// Check to see if the cancel flag has been set on this object?
		if (isCancelled()) {
			setStatus(EventStatus.CANCELLED);
		} else {

			// loop through all the sub steps and tell them to process
			// themselves.
			AgentServiceException rootException = null;
			boolean run_sub_steps = false;
			for (Iterator iter = getSubSteps().iterator(); iter.hasNext();) {
                // These checks run before m_currentStep is advanced. The suppression filters
                // consulted here therefore come from the step set on the previous pass, or from
                // this task when no step has been set yet.
                ResultSet rs = getResultSet();
                boolean runOnFailure = getTaskRunCondition().equals(RunConditionEnum.runOnFailure);
                ResultSet unfiltered_results = ((BaseAgent) getParent()).getResultSet();
                Iterator it = unfiltered_results.getData();
                int size = unfiltered_results.numDataItems();
                // The agent's results count as empty when they have no rows, or exactly one row
                // that is a null row. it.next() is reached only when there is exactly one row.
                if( size != 0 && (size != 1 || !unfiltered_results.nullRow((ResultSetKey) it.next())))
                {
                    Iterator rsIt = rs.getData();
                    int rsSize = rs.numDataItems();
                    // This parses as (rows present and first row not null) or runOnFailure. Only
                    // the first row of the task's filtered results is inspected.
                    if (rsSize > 0 && !rs.nullRow((ResultSetKey) rsIt.next()) || runOnFailure) {
                        run_sub_steps = true;
                    }
                }
                else
                {
                    SuppressionFilters suppressionFilters = getSuppressionFilters();
                    if ((suppressionFilters != null && suppressionFilters.containsFilter(ResultSetFilterEnum.NIL)) || runOnFailure) {
                        run_sub_steps = true;
                        // With no agent data, sub-steps run only under a NIL suppression filter or
                        // runOnFailure. The task then carries an empty result set that keeps the
                        // agent's metadata.
                        setResultSet(ResultSetEmpty.getResultSetMaintainMetadata(unfiltered_results));
                    }
                }
				m_currentStep = (BaseStepObject) iter.next();
				// Let all the sub steps do there processing.
				try {
					// After any sub-step throws, every remaining sub-step gets doFailActions
					// instead of doActions.
					if (run_sub_steps && rootException == null) {
						action.doActions(m_currentStep);
					} else if (rootException != null) {
						action.doFailActions(m_currentStep);
					} else {
						// Marks the task as bypassed so the status check below reports SUCCEEDED
						// even though the sub-steps did not succeed.
						m_byPassExecution = true;
						action.doFailActions(m_currentStep);
					}
				} catch (AgentServiceException e) {
					rootException = e;
				}

			}
			// Set the status of this task.
			if (rootException == null) {
				// FAILED only when some sub-step is neither SUCCEEDED nor PURGED and the task was
				// not bypassed.
				if (!getSuceeded() && !m_byPassExecution) {
					setStatus(EventStatus.FAILED);
				} else {
					setStatus(EventStatus.SUCCEEDED);
				}

			} else {
				setStatus(EventStatus.FAILED);
				// All sub-steps are visited before this throw. The exception rethrown is the last
				// one caught.
				throw rootException;
			}
		}

	}

	/**
	 * This method determines if all sub steps of this task succeeded.
	 * 
	 * @return true if every sub-step has status SUCCEEDED or PURGED
	 * 
	 */
	public boolean getSuceeded() {
		// Starts true, so a task with no sub-steps counts as succeeded.
		boolean succeeded = true;
		for (Iterator it = getSubSteps().iterator(); it.hasNext();) {
			BaseStepObject step = (BaseStepObject) it.next();
			EventStatus status = step.getStatus();
			succeeded = succeeded
					&& (status.isEqualTo(EventStatus.SUCCEEDED) || status
							.isEqualTo(EventStatus.PURGED));
		}
		return succeeded;
	}

	/**
	 * This is set as the result that this agent task uses.
	 * 
	 * @param rs -
	 *            The result set that this task will use throughout its
	 *            execution.
	 */
	public void setResultSet(ResultSet rs){
		m_filtered_results = rs;
	}

	/**
	 * Applies only the suppression filters. The task-level filter and sort topics are not applied
	 * to rs.
	 */
	public void setResultSetWithSuppressionFilters(ResultSet rs){
		SuppressionFilters suppressionFilters = getSuppressionFilters();
		if(suppressionFilters!=null){
			rs = new ResultSetFiltered(rs,suppressionFilters);
		}
		setResultSet(rs);
	}
	
	/**
	 * This is the result that will be passed to tests to test against.
	 * 
	 * @return the filtered and sorted result set of this task
	 */
	public ResultSet getResultSet(){
		
		ResultSet agentRS;
		if (m_filtered_results == null){
			// On the first call this cast requires the parent to be a BaseAgent, even though the
			// sort step below checks for it.
			agentRS = ((BaseAgent) getParent()).getResultSet();
			m_filtered_results = agentRS;
			
			
			// Wrapping order is task-level filter, then suppression filters, then sort. Sorting is
			// outermost, so it orders only the rows that survive both filters.
			ResultSetTopic filterTopic = getTaskLevelFilter();
			if(filterTopic!=null){
				m_filtered_results = new ResultSetTaskLevelFiltered(m_filtered_results, filterTopic, "True");
			}
			
			SuppressionFilters suppressionFilters = getSuppressionFilters();
			if(suppressionFilters!=null){
				m_filtered_results = new ResultSetFiltered(m_filtered_results,suppressionFilters);
			}
		
			BaseStepObject parent = getParent();
			if (parent instanceof BaseAgent){
 				ResultSetSortTopic[] topics = ((BaseAgent)parent).getSortTopics();
				if (topics != null && topics.length > 0) {
					m_filtered_results = new ResultSetSorted(m_filtered_results, topics);
				}
			}
		
		}
		// Cached until run() or setResultSet replaces it.
		return m_filtered_results;
	}

	public String getDrillThroughValue(ResultSetDataValue rsdv, ResultSetTopic paramTopic){
            String drillValue = null;
            for (Iterator it = getSubSteps().iterator(); it.hasNext();) {
                BaseStepObject step = (BaseStepObject) it.next();
                BaseClass targetBase = step.getBaseClass();
                // Only sub-steps whose base class is a report or an agent definition take part. A
                // later matching step overwrites the value found for an earlier one.
                if(targetBase instanceof BaseReport || targetBase instanceof BaseAgentDefinition){
                    String parameterName;
                    if(getAgentTaskDefinition().getParameterAssignments() != null)
                    if(getAgentTaskDefinition().getParameterAssignments().getValue() != null)
                    {
                        BaseParameterAssignment bpa[] = getAgentTaskDefinition().getParameterAssignments().getValue();
                        parameterName = null;
                        
                        // find the assignment whose data item matches the parameter topic
                        for(int i = 0; i < bpa.length; i++){
                            // Every assignment is cast to ParameterAssignmentDataItem, so an
                            // assignment of another kind fails the cast.
                            ParameterAssignmentDataItem padi = (ParameterAssignmentDataItem) (Object) bpa[i];
                          
                            // The match is on the data item name equalling the topic's reference.
                            // If several assignments match, the last one wins.
                            if(padi.getDataItemName() != null && padi.getDataItemName().get_value() != null && padi.getDataItemName().get_value().equals(paramTopic.reference())){
                                parameterName = padi.getDataItemName().get_value();
                            }
                                
                        }
                        
                        if(parameterName != null){
                            m_reportPath = step.getSearchPath();
                            drillValue = rsdv.getDrillValue(m_reportPath, parameterName);
                        }
                    }
                }
            }
            return drillValue;
	}
	
	
	public ResultSetTopic getTaskLevelFilter(){
		ResultSetTopic topic = null;
		MetadataModelItemNameProp filterProp = getAgentTaskDefinition().getFilterDataItemName();
		if (filterProp != null && filterProp.getValue()!=null){
			String filter = filterProp.getValue().get_value();
			
			ResultSetLinePieces filterLines = new ResultSetLinePieces(filter);
			
			for (Iterator filterIt = filterLines.getTopics().iterator();filterIt.hasNext();){
				// Only the first topic parsed from the filter data item name is used. The result
				// is null when the name is absent or yields no topics.
				topic = (ResultSetTopic)filterIt.next();
				break; //it was the first one.
			}
		}
		return topic;
	}
	
	public SuppressionFilters getSuppressionFilters(){
		SuppressionFilters suppressionFilters = null;
		
		AgentTaskDefinition agentTaskDefinition = getAgentTaskDefinition();
		EventTypeEnumArrayProp eventTypeEnumArrayProp = agentTaskDefinition.getEventTypes(); 
		if(eventTypeEnumArrayProp!=null){
			EventTypeEnum[] eventTypeEnumArray = eventTypeEnumArrayProp.getValue();
			// Once a sub-step is current, its own getFilter decides the filter kinds rather than
			// this task's.
			BaseStepObject currentStep = m_currentStep==null ? this : m_currentStep;
			ResultSetFilterEnum[] filterEnums = currentStep.getFilter(eventTypeEnumArray);
			
			StringArrayProp topic_filters = agentTaskDefinition.getEventKey();
			// Returns null when the definition has no event types, which callers read as no
			// suppression.
			suppressionFilters = new SuppressionFilters(filterEnums,topic_filters);
		}
		return suppressionFilters;
	}
	
	public RunConditionEnum getTaskRunCondition(){
		// Defaults to runOnSuccess when the definition has no run condition or the value is null.
		RunConditionEnum runCondition = RunConditionEnum.runOnSuccess;
		
		RunConditionEnumProp runConditionProp = getAgentTaskDefinition().getRunCondition();
		if(runConditionProp!=null){
			if(runConditionProp.getValue() != null){
				runCondition = runConditionProp.getValue();
			}
		}
		return runCondition;
	}
	
	/**
	 * indicates if this object had its execution steps by passed.
	 * @return true if the execution steps were by passed
	 */
	public boolean byPassedExecution(){
		return m_byPassExecution;
	}
	
	
	@Override
	public ResultSetFilterEnum[] getFilter(EventTypeEnum[] eventTypeEnumArray){
		ArrayList enums = new ArrayList();

		// A null or empty event type array falls back to new, changed and unchanged rows.
		if (eventTypeEnumArray != null && eventTypeEnumArray.length > 0) {

			for (int i = 0; i < eventTypeEnumArray.length; i++) {
				ResultSetFilterEnum xenum = ResultSetFilterEnum
						.getFilterEnum(eventTypeEnumArray[i].getValue());

				enums.add(xenum);
			}

		} else {
			// support added, changed or not changed times.
			enums.add(ResultSetFilterEnum.NEW);
			enums.add(ResultSetFilterEnum.CHANGED);
			enums.add(ResultSetFilterEnum.UNCHANGED);
		}

		return (ResultSetFilterEnum[]) enums.toArray(new ResultSetFilterEnum[0]);
	}
	
	public BaseAgentTaskTarget getTarget() {

		BaseAgentTaskTarget target = null;
		// Returns the first sub-step that is a task target, or null when none is.
		for (Iterator targets = getSubSteps().iterator(); targets.hasNext();) {
			Object base = targets.next();
			if (base instanceof BaseAgentTaskTarget) {
				target = (BaseAgentTaskTarget) base;
				break;
			}
			
		}
		return target;
	}
	
}
