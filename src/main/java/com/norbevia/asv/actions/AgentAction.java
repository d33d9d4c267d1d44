package com.norbevia.asv.actions;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.util.Validate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Top level agent action. The action determines if the tasks in the agent are
 * executed immediately or placed on the queue for background execution.
 */
public abstract class AgentAction {

    /**
     * Property: burstFlag
     */
    public static final String BURST_FLAG = "BURST_FLAG";

    /**
     * The Agent task that the current action is in
     */
    public static final String UPPER_APPROVAL_TASK = "UPPER_APPROVAL_TASK";

    /**
     * Holds values such as BURST_FLAG and UPPER_APPROVAL_TASK. A key that was never set reads as
     * null.
     */
    private Map<String,Object> properties = new HashMap<String,Object>();

    /**
     * Set a property
     * 
     * @param key   key
     * @param value value
     */
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * Gets a property
     * 
     * @param key key
     * @return property with the given key, or null if it doesn't exist
     */
    public Object getProperty(String key) {
        return properties.get(key);
    }

    private Iterator<BaseStepObject> currentAgentTaskIterator;

    /**
     * Execute the action
     * 
     * @param step step
     * @throws AgentServiceException encountered a problem executing the action
     */
    public abstract void doActions(BaseStepObject step) throws AgentServiceException;

    /**
     * Execute the fail action
     * 
     * @param step step
     * @throws AgentServiceException encountered a problem executing the action
     */
    public void doFailActions(BaseStepObject step) throws AgentServiceException {
        // The step is told first, then the owning agent. The step's parent must be an AgentTask
        // whose parent is a BaseAgent, or the casts fail.
        step.onStepFailed(this);
        BaseAgent agent = (BaseAgent) step.getParent().getParent();
        AgentTask task = (AgentTask) step.getParent();
        agent.onTaskFailed(task);
    }

    /**
     * Run the agent task target
     * 
     * @param service           service
     * @param searchPath        search path
     * @param parametervalues   array of parameter values
     * @param optionValues      array of option values
     * @return async reply
     * @throws LocalizableException a problem occurred trying to run the task
     */
    public AsynchReply runAgentTaskTarget(
            Client.ServiceEnum service,
            String searchPath,
            ParameterValue[] parametervalues,
            Option[] optionValues)
            throws LocalizableException {
        // The base version treats being called as an error, so actions whose steps run targets
        // must override it.
        Validate.isTrue(false);
        return null;
    }

    /**
     * Reset the action
     */
    public void reset() {
    }

    /**
     * @return the current iterator being executed
     */
    public Iterator<BaseStepObject> getCurrentAgentTaskIterator() {
        // Only subclasses set this, so it returns null until one of them does.
        return currentAgentTaskIterator;
    }

    /**
     * sets the current iterator being executed
     * 
     * @param agentTaskIterator current iterator
     */
    protected void setCurrentAgentTaskIterator(Iterator<BaseStepObject> agentTaskIterator) {
        currentAgentTaskIterator = agentTaskIterator;

    }
}
