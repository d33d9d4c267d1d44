/*
 * Adapts an ExportDeployment as an agent task target: parameters come from the wrapped deployment,
 * and options are never supplied.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.developer.schemas.bibus._3.ExportDeployment;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class AgentExportDeploymentTarget extends BaseAgentTaskTarget
{
    public AgentExportDeploymentTarget(ExportDeployment base, BaseStepObject parent, JobBiBusHeaders headers)
    {
        super(base, parent, headers);
    }

    private ExportDeployment getBaseExportDeployment()
    {
        return (ExportDeployment) getBaseClass();
    }

    @Override
    public ParameterValue[] getParameters()
    {
        // Missing parameters yield null rather than an empty array, so callers must handle null.
        return getBaseExportDeployment().getParameters() != null ? getBaseExportDeployment().getParameters().getValue() : null;
    }

    @Override
    public Option[] getOptions()
    {
        // Always null; this target passes no options.
        return null;
    }

}
