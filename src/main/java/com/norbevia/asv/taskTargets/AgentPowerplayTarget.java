/*
 * Adapts a BasePowerPlay8Report as an agent task target. Parameters come from the report's
 * parameter wrapper, or are null when it has none, and options are always null, so the base class
 * handles it without report options.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.developer.schemas.bibus._3.BasePowerPlay8Report;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class AgentPowerplayTarget extends BaseAgentTaskTarget
{

    public AgentPowerplayTarget(BasePowerPlay8Report base, BaseStepObject parent, JobBiBusHeaders headers)
    {
        super(base, parent, headers);
    }

    /**
     * Get the task specific BaseClass
     * 
     * @return The BaseClass
     */
    private BasePowerPlay8Report getTaskBaseClass()
    {
        return (BasePowerPlay8Report)getBaseClass();
    }

    @Override
    public ParameterValue[] getParameters()
    {
        return (getTaskBaseClass().getParameters() != null) ? getTaskBaseClass().getParameters().getValue() : null;
    }

    @Override
    public Option[] getOptions()
    {
        // Always null, whatever options the report object carries.
        return null;
    }

}
