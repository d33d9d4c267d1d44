/*
 * Wraps an agent definition as a task target whose parameters are the report parameters of the
 * definition's "report" child. For a plain definition the path comes from the definition itself,
 * and for a view it comes from the first base object; AgentReportTarget then looks up the
 * parameters. Run and preview resolve the submit options and the parameters and trim the
 * parameters to the result set. Run hands them to the agent action, and preview records them as
 * one run, or records a failed run before rethrowing.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.ResolveOptionsUtil;
import com.norbevia.asv.ResolveParametersUtil;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.developer.schemas.bibus._3.AgentDefinition;
import com.norbevia.developer.schemas.bibus._3.AgentDefinitionView;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

public class AgentTaskTarget extends BaseAgentTaskTarget
{

  public AgentTaskTarget(BaseAgentDefinition base, 
                          BaseStepObject parent, 
                          JobBiBusHeaders headers)
  {
    super(base, parent, headers);
  }

  private BaseAgentDefinition getAgentBase()
  {
    return (BaseAgentDefinition) getBaseClass();
  }
  
  public ParameterValue[] getParameters()
  {
    return getAgentBase().getParameters() != null ? getAgentBase().getParameters().getValue() : null;
  }
  
  public Option[] getOptions()
  {
    // Returns null because the agent target supplies no options of its own.
    return null;
  }

  @Override
  protected BaseParameter[] getTargetParametersImpl(ParameterValue[] connectionParameters) throws AgentServiceException
  {
    BaseParameter[] baseParameters = null;
    BaseAgentDefinition  baseAgentDefinition = getAgentBase();

    // Definitions that are neither AgentDefinition nor AgentDefinitionView yield null parameters.
    if(baseAgentDefinition instanceof AgentDefinition)
    {
      SearchPathSingleObject spso = ObjectModelUtil.makeSearPathSingleObject(baseAgentDefinition.getSearchPath().getValue()+ "/report");  
      baseParameters = AgentReportTarget.getReportParameters(getHeaders(), spso, connectionParameters);
    }
    else if(baseAgentDefinition instanceof AgentDefinitionView)
    {
      // For a view, only the first entry of its base list is used to build the report path.
      SearchPathSingleObject spso = ObjectModelUtil.makeSearPathSingleObject(
          ((AgentDefinitionView)baseAgentDefinition).getBase().getValue()[0].getSearchPath().getValue()
          + "/report");
       baseParameters = AgentReportTarget.getReportParameters(getHeaders(), spso, connectionParameters);
    }
    
    return baseParameters;
  }

  public void run(AgentAction action) throws AgentServiceException
  {
    if (isCancelled())
    {
      setStatus(EventStatus.CANCELLED);
      return;
    }

    // Uses resolveSubmitOptions, and unlike the stored-procedure target it does not pad parameter
    // value arrays to equal length.
    Option[] options = ResolveOptionsUtil.resolveSubmitOptions(this);
    ParameterValue[] parameters = ResolveParametersUtil.resolveParameters(this);
    parameters = ResolveParametersUtil.trimToTargetParams(parameters, this, getResultSet());
    try
    {
      action.runAgentTaskTarget(Client.ServiceEnum.MONITOR_SERVICE, getSearchPath(), parameters,
          options);
    }
    catch (LocalizableException ase)
    {
      throw new AgentServiceException(ase);
    }
  }

  public void preview(PreviewResultHandler previewResult) throws AgentServiceException
  {
    try
    {
      Option[] options = ResolveOptionsUtil.resolveSubmitOptions(this);
      ParameterValue[] parameters = ResolveParametersUtil.resolveParameters(this);
      parameters = ResolveParametersUtil.trimToTargetParams(parameters, this, getResultSet());
      TaskRunInfo taskRunInfo = new TaskRunInfo(options, parameters);
      previewResult.addTaskRun(new TaskRun(this, new TaskRunInfo[] {taskRunInfo}));
    }
    catch (AgentServiceException e)
    {
      // On failure, a TaskRun built with the flag true is recorded before the same exception is
      // rethrown, so the preview still lists this target.
      previewResult.addTaskRun(new TaskRun(this, true));
      throw e;
    }
  }
}
