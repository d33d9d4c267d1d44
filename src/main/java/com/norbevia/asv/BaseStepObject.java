/*
 * A node in a tree of job steps, holding its parent link, the content-store BaseClass it
 * describes, request headers and an event status that starts as PENDING. Subclasses implement run,
 * validate and preview; doAction instead hands the whole step to the action. The object also keeps
 * a cancel flag, the store IDs of steps it depends on, the options and parameters it was submitted
 * with, and the last asynchronous reply. Parent links let subclasses find their enclosing agent
 * and task.
 */
package com.norbevia.asv;

import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.parameters.TaskParameterInfo;
import com.norbevia.asv.resultset.ResultSetFilterEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.EventTypeEnum;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is the base class that is derived from by all appropriate BaseStepObjects
 */
public abstract class BaseStepObject 
{
	/**
	 * Null for a root step and for the faulted placeholder steps.
	 */
	private BaseStepObject m_parent;
	private BaseClass m_baseClass;
	private EventStatus m_eventStatus;
	private JobBiBusHeaders m_headers;
	private boolean m_isCancelled;
	/**
	 * Holds the string value of each added Guid, so duplicates collapse; HashSet order is
	 * unspecified, so getDependentStepIds returns IDs in no set order.
	 */
	private Set m_dependent_targets = new HashSet();
	private TaskParameterInfo m_parameterInfo;
	private Option[] m_submitOptions;
	private ParameterValue[] m_submitParameters;
	private AsynchReply m_reply;
		
	public BaseStepObject(BaseClass baseClass, BaseStepObject parent, JobBiBusHeaders headers)
	{
		m_parent = parent;
		m_baseClass = baseClass;
		m_headers = headers;		
		// Every step starts PENDING until run, a conversation reply or a subclass changes it.
		m_eventStatus = EventStatus.PENDING;
	}
    
    /**
     * @return The searchPath of the targetType. Can be null if the targetType 
     * is not a searchPath-targetType
     */
    public String getSearchPath() {
        String searchPath = null;
        // Needs a non-null base class; the faulted placeholder steps pass null, so calling this on
        // them throws.
        if (m_baseClass.getSearchPath() != null) {
            searchPath = m_baseClass.getSearchPath().getValue(); 
        }
        
        return searchPath;
    }
    
    public Guid getStoreID() {
        // Returns the store ID Guid, or null when the base class has none.
        return m_baseClass.getStoreID() != null ? m_baseClass.getStoreID().getValue() : null;
    }

    /**
     * @return The searchPath resolved from StoreID of the targetType. Can be null if the targetType 
     * is not a searchPath-targetType
     */
    public String getSearchPathStoreID() {
        
        String ret_value = null;
        
        // When a store ID is present, it is turned into a search path with ObjectModelUtil;
        // otherwise the result is null.
        Guid storeID = m_baseClass.getStoreID() != null ? m_baseClass.getStoreID().getValue() : null;
        if (storeID != null)
        {     
            ret_value = ObjectModelUtil.getSearchPath(storeID).get_value();           
        }
        
        return ret_value;
    }


	public BaseClass getBaseClass() {
		return m_baseClass;
	}

	public BaseStepObject getParent() {
		return m_parent;
	}

	public JobBiBusHeaders getHeaders() {
		return m_headers;
	}

	public void setStatus(EventStatus status) {
		m_eventStatus = status;
	}

	public EventStatus getStatus() {
		return m_eventStatus;
	}

	public Option[] getSubmitOptions() {
		return m_submitOptions;
	}
	public void setSubmitOptions(Option[] submitOptions) {
		m_submitOptions = submitOptions;
	}
	public ParameterValue[] getSubmitParameters() {
		return m_submitParameters;
	}
	public void setSubmitParameters(ParameterValue[] submitParameters) {
		m_submitParameters = submitParameters;
	}	
	
	public void addDependentStepId(Guid storeId)
	{
		// Null IDs are ignored.
		if (storeId != null)
			m_dependent_targets.add(storeId.get_value());		
	}
	
	public String[] getDependentStepIds()
	{
		// Returns a new array, so callers cannot change the set through it.
		return (String[])m_dependent_targets.toArray(new String[0]);
	}

    /**
     * Helper method to build a filter based on the triggerEvents
     * @param eventTypeEnumArray
     */
    public ResultSetFilterEnum[] getFilter(EventTypeEnum[] eventTypeEnumArray)
    {
		// Create an array of filters to be given to the result set iterator
		// default to a all normal events.
        ArrayList enums = new ArrayList();
		
        // Each trigger event type maps to one filter, in the same order; with no event types the
        // filter is NEW, CHANGED and UNCHANGED.
        if (eventTypeEnumArray != null && eventTypeEnumArray.length > 0)
    	{
			for (int i=0; i< eventTypeEnumArray.length; i++)
			{
				ResultSetFilterEnum xenum = ResultSetFilterEnum.getFilterEnum(eventTypeEnumArray[i].getValue());
				enums.add(xenum);					
			}
    	}
        else
        {
        	enums.add(ResultSetFilterEnum.NEW);
        	enums.add(ResultSetFilterEnum.CHANGED);
        	enums.add(ResultSetFilterEnum.UNCHANGED);
        }
        
        return (ResultSetFilterEnum[])enums.toArray(new ResultSetFilterEnum[0]);
    }

    public abstract ParameterValue[] getParameters() throws AgentServiceException;
    
	public abstract Option[] getOptions();

	abstract public void run(AgentAction action) throws AgentServiceException;
	
	abstract public void validate(ValidationResultHandler validateResult) throws AgentServiceException;	
	
	abstract public void preview(PreviewResultHandler previewResult) throws AgentServiceException;	
	
	/**
	 * The default does nothing; subclasses may override it to react to a failed step.
	 */
	public void onStepFailed(AgentAction action) throws AgentServiceException
	{	
	}	
	public void doAction(AgentAction action) throws AgentServiceException
	{
		// The action gets the step itself and decides what to do, rather than the step calling
		// run.
		action.doActions(this);
	}
	
	/**
	 * Synchronized so that a cancel from another thread is seen by isCancelled.
	 */
	public synchronized void cancel()
	{
		m_isCancelled = true;
	}
	
	public synchronized boolean isCancelled()
	{
		return m_isCancelled;
	}
	
	public AsynchReply getReply()
	{
		return m_reply;	
	}
	
	public void setReply(AsynchReply reply)
	{
		m_reply = reply;	
	}
	
	
	public TaskParameterInfo getParameterInfo() {
		return m_parameterInfo;
	}

	public void setParameterInfo(TaskParameterInfo parameterInfo) {
		this.m_parameterInfo = parameterInfo;
	}	
}
