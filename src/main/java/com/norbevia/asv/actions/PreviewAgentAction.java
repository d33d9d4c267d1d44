package com.norbevia.asv.actions;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.agent.BaseAgent;

import java.util.Iterator;

/**
 * An implementation of AgentAction that previews the AgentTasks.
 */
public class PreviewAgentAction extends AgentAction {

    private PreviewResultHandler m_previewResult;

    /**
     * constructor
     * 
     * @param previewResult preview result handler
     */
    public PreviewAgentAction(PreviewResultHandler previewResult) {
        m_previewResult = previewResult;
    }

    @Override
    public void doActions(BaseStepObject step) throws AgentServiceException {
        step.preview(m_previewResult);
    }

    @Override
    public void doFailActions(BaseStepObject step) throws AgentServiceException {
        // A failure is previewed like a success, so a preview never calls onStepFailed or the
        // agent's onTaskFailed.
        step.preview(m_previewResult);
    }

    /**
     * Executes the action on all of the AgentTasks that are immediate children of
     * the agent.
     * 
     * @param agent agent
     * @throws AgentServiceException encountered a problem executing the action
     */
    public void execute(BaseAgent agent) throws AgentServiceException {
        // Only the agent's immediate sub-steps are previewed, and each one is attempted even after
        // an earlier one fails.
        Iterator<BaseStepObject> agentTaskIterator = agent.getSubSteps().iterator();
        while (agentTaskIterator.hasNext()) {
            BaseStepObject step = agentTaskIterator.next();
            try {
                doActions(step);
            } catch (AgentServiceException e) {
                // continue previewing the remaining steps
            }
        }
    }

}
