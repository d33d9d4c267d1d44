/*
 * Holds an agent definition with the authored report that acts as its condition, and picks which
 * condition object is installed as the data source before the inherited preview, run and validate
 * calls. Preview and non-blank validation use the report's specification as a transient condition,
 * while run uses the stored-content condition.
 */
package com.norbevia.asv.agent;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.developer.schemas.bibus._3.AgentDefinition;
import com.norbevia.developer.schemas.bibus._3.AuthoredReport;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

public class Agent extends AuthoredAgent
{
    /**
     * May be null: getParameters and validate fall back when it is absent.
     */
    private AuthoredReport m_conditionReport = null;
    
    public Agent (AgentDefinition agentDefinition, 
                  AuthoredReport conditionReport, 
                  JobBiBusHeaders headers)
    {
        super(agentDefinition, headers);
        m_conditionReport = conditionReport;
    }
    
    public AgentDefinition getAgentDefinition()
    {
        return (AgentDefinition) getBaseClass();
    }
    
    public AuthoredReport getConditionReport()
    {
        return m_conditionReport;
    }

    public ParameterValue[] getParameters()
    {
        // Starts as an empty array, not null, so callers get zero parameters when there is no
        // condition report or it carries no parameters.
        ParameterValue[] params = new ParameterValue[0];
        if (m_conditionReport != null && m_conditionReport.getParameters() != null)
        {
            params = m_conditionReport.getParameters().getValue();
        }
        return params;
    }

    public Option[] getOptions()
    {
        // Unlike getParameters, this returns null rather than an empty array when the definition
        // has no options.
        return getAgentDefinition().getOptions() != null ?
               getAgentDefinition().getOptions().getValue() : null;
    }
	
    public void preview(PreviewResultHandler previewResult) throws AgentServiceException
    {
        String specification = null;
        specification = m_conditionReport.getSpecification().getValue();
        setDataSource(new com.norbevia.asv.condition.TransientAgentCondition(this,specification));
        super.preview(previewResult);
    }

    public void run(AgentAction action) throws AgentServiceException
    {
        setDataSource(new com.norbevia.asv.condition.CMAgentCondition(this));
        super.run(action);
    }

    public void validate(ValidationResultHandler validateResult) throws AgentServiceException
    {
        String specification = null;
        specification = m_conditionReport != null ? m_conditionReport.getSpecification().getValue() : null;
        // A missing report or a specification that is empty after trimming, such as "  ", selects
        // the save-validation condition; any other text is validated as a transient condition.
        if (specification == null || specification.trim().length() == 0)
            setDataSource(new com.norbevia.asv.condition.ValidateSaveCondition(this));
        else
           setDataSource(new com.norbevia.asv.condition.TransientAgentCondition(this,specification));
        super.validate(validateResult);
    }

    protected void postProcessTasks()
    {
        return;
    }

}
