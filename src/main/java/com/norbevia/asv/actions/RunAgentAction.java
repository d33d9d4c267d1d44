/*
 * Runs a step's task target directly. doActions records the step and runs it with this action.
 * runAgentTaskTarget sends the request for the recorded step, which must be a BaseAgentTaskTarget,
 * through AgentMonitorUtil using its conversation, headers and base class.
 */
package com.norbevia.asv.actions;

import com.norbevia.asv.AgentMonitorUtil;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.client.Client;

public class RunAgentAction extends AgentAction {

    protected BaseStepObject step;

    /**
     * Leaves step null until doActions sets it.
     */
    public RunAgentAction() {
    }

    public RunAgentAction(BaseStepObject step) {
        this.step = step;
    }

    public BaseStepObject getStep() {
        return step;
    }

    @Override
	public void doActions(BaseStepObject step) throws AgentServiceException {
        // Stored before run because runAgentTaskTarget reads this field and casts it to the
        // target.
        this.step = step;

        step.run(this);
    }

    @Override
	public AsynchReply runAgentTaskTarget(Client.ServiceEnum service, String searchPath, ParameterValue[] parameters,
            Option[] options) throws LocalizableException {
        BaseAgentTaskTarget taskTarget = (BaseAgentTaskTarget) step;
        return AgentMonitorUtil.run(taskTarget.getConversation(), service, searchPath, taskTarget.getHeaders(),
                taskTarget.getBaseClass(), parameters, options);
    }

}
