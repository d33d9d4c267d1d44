/*
 * Adapts a MigrationTask as an agent task target. Parameters come from the task's parameter
 * wrapper, or are null when it has none, and options are always null, so the shared task handling
 * runs without task-level options.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.developer.schemas.bibus._3.MigrationTask;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class AgentMigrationTarget extends BaseAgentTaskTarget
{

    public AgentMigrationTarget(MigrationTask base, BaseStepObject parent, JobBiBusHeaders headers)
    {
        super(base, parent, headers);
    }

    /**
     * Get the task specific BaseClass
     * 
     * @return The BaseClass
     */
    private MigrationTask getBaseMigrationTarget()
    {
        return (MigrationTask)getBaseClass();
    }

    @Override
    public ParameterValue[] getParameters()
    {
        return (getBaseMigrationTarget().getParameters() != null) ? getBaseMigrationTarget().getParameters().getValue() : null;
    }

    @Override
    public Option[] getOptions()
    {
        // Always null, regardless of what the migration task holds.
        return null;
    }

}
