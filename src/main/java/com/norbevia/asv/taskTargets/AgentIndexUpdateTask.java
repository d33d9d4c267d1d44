/*
 * Supplies an index-update step's parameter values and reports no options, while all other
 * task-target behavior comes from BaseAgentTaskTarget.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.developer.schemas.bibus._3.IndexUpdateTask;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class AgentIndexUpdateTask extends BaseAgentTaskTarget {

    public AgentIndexUpdateTask(IndexUpdateTask base, BaseStepObject parent,
                                JobBiBusHeaders headers) {
        super(base, parent, headers);
    }

    private IndexUpdateTask getBaseIndexUpdateTask() {
        return (IndexUpdateTask)getBaseClass();
    }                            
        
    @Override
    public ParameterValue[] getParameters() {
        // Returns the wrapped parameter array, or null when the task has no parameters element.
        return (getBaseIndexUpdateTask().getParameters() != null) ?
            getBaseIndexUpdateTask().getParameters().getValue() : null;
    }

    @Override
    public Option[] getOptions() {
        return null;
    }

}
