/*
 * Adapts a PlanningMacroTask as an agent task target for the shared base-class handling.
 * Parameters are taken from the task's parameter wrapper, or are null when it has none, and no
 * options are ever supplied.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PlanningMacroTask;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class AgentPlanningMacroTarget extends BaseAgentTaskTarget
{
    public AgentPlanningMacroTarget(PlanningMacroTask base, BaseStepObject parent, JobBiBusHeaders headers)
    {
        super(base, parent, headers);
    }

    /**
     * Get the task specific BaseClass
     *
     * @return The BaseClass
     */
    private PlanningMacroTask getBasePlanningMacroTarget()
    {
        return (PlanningMacroTask)getBaseClass();
    }

    /* (non-Javadoc)
     * @see com.norbevia.asv.BaseAgentTaskTarget#getParameters()
     */
    @Override
    public ParameterValue[] getParameters()
    {
        // Returns null, not an empty array, when the task has no parameters wrapper.
        return (getBasePlanningMacroTarget().getParameters() != null)? getBasePlanningMacroTarget().getParameters().getValue() : null;
    }


    /* (non-Javadoc)
     * @see com.norbevia.asv.BaseAgentTaskTarget#getOptions()
     */
    @Override
    public Option[] getOptions()
    {
        // Always null; this target contributes no options of its own.
        return null;
    }
}
