/*
 * Supplies an import-deployment step's parameter values and reports no options, while all other
 * task-target behavior comes from BaseAgentTaskTarget.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.developer.schemas.bibus._3.ImportDeployment;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class AgentImportDeploymentTarget extends BaseAgentTaskTarget {

	public AgentImportDeploymentTarget(ImportDeployment base,
			BaseStepObject parent, JobBiBusHeaders headers) {
		super(base, parent, headers);
	}

	private ImportDeployment getBaseImportDeployment() {
		return (ImportDeployment) getBaseClass();
	}

	@Override
	public ParameterValue[] getParameters() {
		// Returns the wrapped parameter array, or null when the deployment has no parameters
		// element.
		return (getBaseImportDeployment().getParameters() != null) ? getBaseImportDeployment()
				.getParameters().getValue()
				: null;
	}

	/**
	 * Import Deployment task target does not support options.
	 */
	@Override
	public Option[] getOptions() {
		return null;
	}

}
