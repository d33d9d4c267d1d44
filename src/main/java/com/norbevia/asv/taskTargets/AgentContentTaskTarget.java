/*
 * Adapts a ContentTask as an agent task target: parameters come from the wrapped task, and options
 * are never supplied.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.developer.schemas.bibus._3.ContentTask;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class AgentContentTaskTarget extends BaseAgentTaskTarget
{
    public AgentContentTaskTarget(ContentTask base, BaseStepObject parent, JobBiBusHeaders headers)
    {
        super(base, parent, headers);
    }

    private ContentTask getBaseContent()
    {
        return (ContentTask) getBaseClass();
    }

    @Override
    public ParameterValue[] getParameters()
    {
        // Missing parameters yield null, not an empty array as in the RSS target, so callers must
        // handle null.
        return getBaseContent().getParameters() != null ? getBaseContent().getParameters().getValue() : null;
    }

    @Override
    public Option[] getOptions()
    {
        // No options are ever supplied, so this always returns null.
        return null;
    }

}
