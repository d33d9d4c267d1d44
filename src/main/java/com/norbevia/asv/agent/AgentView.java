/*
 * Wraps a view of an existing agent: the view definition, the report view that supplies parameter
 * values, and the underlying Agent that other data is taken from. Sequencing and event key come
 * straight from the underlying agent, and options combine the agent's options with the view's own.
 * Preview and validate build a transient condition from the underlying agent's condition report
 * and throw a general error when there is none. Run installs the stored-content condition built
 * over this view.
 */
package com.norbevia.asv.agent;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.AgentDefinitionView;
import com.norbevia.developer.schemas.bibus._3.AuthoredReport;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

public class AgentView extends BaseAgent
{
    /**
     * Must be non-null: getOptions, getSequencing, getEventKey, preview and validate all
     * dereference it without a check.
     */
    private Agent m_agent;
    public ReportView m_viewReportView;

    public AgentView (AgentDefinitionView agentViewDefinition, 
                      ReportView viewReportView, 
                      Agent agent,
                      JobBiBusHeaders headers)
    {
        super(agentViewDefinition, headers);
        m_agent = agent;
        m_viewReportView = viewReportView;
    }
    
    public AgentDefinitionView getAgentDefinitionView()
    {
        return (AgentDefinitionView) getBaseClass();
    }

    public ParameterValue[] getParameters()
    {
        ParameterValue[] params = new ParameterValue[0];
        // Parameters come from this view's report view, not from the underlying agent's condition
        // report; the result is an empty array when either is absent.
        if (m_viewReportView != null && m_viewReportView.getParameters() != null)
        {
            params = m_viewReportView.getParameters().getValue();
        }
        return params;
    }

    public Option[] getOptions()
    {
        // Either array stays null when its definition has no options; both go to mergeOptions, the
        // base agent's first and the view's second.
        Option[] baseAgentOptions = null;
        if (m_agent.getAgentDefinition() != null && 
            m_agent.getAgentDefinition().getOptions() != null)
        {
            baseAgentOptions = m_agent.getAgentDefinition().getOptions().getValue();
        }
        Option[] agentViewOptions = null;
        if (getAgentDefinitionView() != null &&
            getAgentDefinitionView().getOptions() != null)
        {
            agentViewOptions = getAgentDefinitionView().getOptions().getValue();
        }
        return OptionUtils.mergeOptions(baseAgentOptions, agentViewOptions);
    }

    public String getSequencing()
    {
        return m_agent.getSequencing();
    }
    
    public String getEventKey()
    {
        return m_agent.getEventKey();
    }
	
    public void preview(PreviewResultHandler previewResult) throws AgentServiceException
    {
        AuthoredReport conditionReport = m_agent.getConditionReport();
        String specification = null;
        // instanceof is false for null, so this acts as a null check: an agent without a condition
        // report produces a general-error exception instead of a preview.
        if (conditionReport instanceof AuthoredReport) {
            specification = conditionReport.getSpecification().getValue();
            setDataSource(new com.norbevia.asv.condition.TransientAgentCondition(this,specification));
            super.preview(previewResult);
        } else {
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR);
        }
    }

    public void run(AgentAction action) throws AgentServiceException
    {
        setDataSource(new com.norbevia.asv.condition.CMAgentCondition(this));
        super.run(action);
    }

    public void validate(ValidationResultHandler validateResult) throws AgentServiceException
    {
        AuthoredReport conditionReport = m_agent.getConditionReport();
        String specification = null;
        // As in preview, a missing condition report raises the general error; unlike
        // Agent.validate, a blank specification does not switch to save validation.
        if (conditionReport instanceof AuthoredReport)
        {
            specification = conditionReport.getSpecification().getValue();
            setDataSource(new com.norbevia.asv.condition.TransientAgentCondition(this,specification));
            super.validate(validateResult);
        }
        else
        {
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR);
        }
    }

    protected void postProcessTasks()
    {
        return;
    }

    
    public Agent getBaseAgent() {
        return m_agent;
    }


    public ReportView getReportView() {
        return m_viewReportView;
    }


}
