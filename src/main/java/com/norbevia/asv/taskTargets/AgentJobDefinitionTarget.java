/*
 * Runs or previews a job-definition step as a single submission. Submit options and parameters are
 * resolved for this target, and the parameters are trimmed against the step's result set. The pair
 * is then either sent to the monitor service through the agent action or becomes the only
 * TaskRunInfo in a preview.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.ResolveOptionsUtil;
import com.norbevia.asv.ResolveParametersUtil;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.developer.schemas.bibus._3.JobDefinition;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class AgentJobDefinitionTarget extends BaseAgentTaskTarget {

	public AgentJobDefinitionTarget(JobDefinition base,
			BaseStepObject parent, JobBiBusHeaders headers) {
		super(base, parent, headers);
		
	}

	private JobDefinition getBaseJobDefinition() {
		return (JobDefinition) getBaseClass();
	}                            
		
	@Override
	public ParameterValue[] getParameters() {
		// Returns the wrapped parameter array, or null when the job definition has no parameters
		// element.
		return (getBaseJobDefinition().getParameters() != null) ?
				getBaseJobDefinition().getParameters().getValue() : null;
	}

	@Override
	public Option[] getOptions() {
		return null;
	}
	
	@Override
	public void run(AgentAction action) throws AgentServiceException {
		// A cancelled step returns before anything is resolved or submitted.
		if (isCancelled()) {
			setStatus(EventStatus.CANCELLED);
			return;
		}
	
		Option[] options = ResolveOptionsUtil.resolveSubmitOptions(this);
		ParameterValue[] params = ResolveParametersUtil.resolveParameters(this);
		// Trimming is applied after resolving and uses the step's result set.
		params = ResolveParametersUtil.trimToTargetParams(params, this, getResultSet()); 
		try
		{
			// Only a LocalizableException from the submission is wrapped here, while
			// AgentServiceExceptions from the resolve helpers above propagate unchanged.
			action.runAgentTaskTarget(Client.ServiceEnum.MONITOR_SERVICE, getSearchPath(), params, options);
		}
		catch (LocalizableException lex)
		{
			throw new AgentServiceException(lex);
		}
	}

	@Override
	public void preview(PreviewResultHandler previewResult) throws AgentServiceException 
	{
		// Unlike run, preview has no cancellation check.
		try
		{
			Option[] options = ResolveOptionsUtil.resolveSubmitOptions(this);
			ParameterValue[] params = ResolveParametersUtil.resolveParameters(this);
			params = ResolveParametersUtil.trimToTargetParams(params, this, getResultSet());

			TaskRunInfo taskRun = new TaskRunInfo(options, params);
			previewResult.addTaskRun(new TaskRun(this, new TaskRunInfo[] {taskRun}));
		}
		catch (AgentServiceException ase)
		{
			// Only an AgentServiceException adds a TaskRun built with the flag true before being
			// rethrown, and other exceptions propagate without a TaskRun.
			previewResult.addTaskRun(new TaskRun(this, true));
			throw ase;
		}		
	}
}
