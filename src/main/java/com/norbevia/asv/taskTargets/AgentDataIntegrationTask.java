/*
 * Adapts a BaseDataIntegrationTask as an agent task target: parameters come from the wrapped task,
 * and options are never supplied.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.developer.schemas.bibus._3.BaseDataIntegrationTask;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class AgentDataIntegrationTask extends BaseAgentTaskTarget
{
    public AgentDataIntegrationTask(BaseDataIntegrationTask base, BaseStepObject parent, JobBiBusHeaders headers)
    {
        super(base, parent, headers);
    }

    private BaseDataIntegrationTask getTaskBaseClass()
    {
        return (BaseDataIntegrationTask) getBaseClass();
    }

    @Override
    public ParameterValue[] getParameters()
    {
        // Missing parameters yield null rather than an empty array, so callers must handle null.
        return getTaskBaseClass().getParameters() != null ? getTaskBaseClass().getParameters().getValue() : null;
    }

    @Override
    public Option[] getOptions()
    {
        // Always null; this target passes no options.
        return null;
    }
}
