/*
 * Wraps a web service task as an agent task target; its parameters and options come directly from
 * the task's properties and are null when absent. Preview and validate both build a
 * WebServiceTaskRunnable from the task and give it the resolved, trimmed parameters. Preview
 * reports the runnable's parameters, while validate delegates to the runnable. Either one rethrows
 * any AgentServiceException at warn severity, keeping the code and arguments. Parameter discovery
 * builds an ASVWebServiceRequest from the task's default name plus maps of the endpoint URI, port,
 * service and operation names and the bulk events flag.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.IAGSWSDLConstants;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.ResolveOptionsUtil;
import com.norbevia.asv.ResolveParametersUtil;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.taskTargets.webServiceTask.ASVWebServiceRequest;
import com.norbevia.asv.taskTargets.webServiceTask.WebServiceTaskRunnable;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.BooleanProp;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.WebServiceTask;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.HashMap;

public class AgentWebServiceTarget extends BaseAgentTaskTarget implements IAGSWSDLConstants
{

  AgentWebServiceTarget()
  {
    // Passes null for the base task, the parent step and the headers.
    super(null, null, null);
  }
  
  public AgentWebServiceTarget(WebServiceTask webTask, BaseStepObject jobStep, JobBiBusHeaders headers)
  {
    super(webTask, jobStep, headers);
  }


  private WebServiceTask getBaseWebService() {
    return (WebServiceTask) getBaseClass();
  }

  public ParameterValue[] getParameters()
  {
    return getBaseWebService().getParameters() != null ? getBaseWebService().getParameters().getValue() : null;
  }

  public Option[] getOptions()
  {
    return getBaseWebService().getOptions() != null ? getBaseWebService().getOptions().getValue() : null;
  }

  public void preview(PreviewResultHandler previewResult) throws AgentServiceException
  {
    try
    {
      WebServiceTaskRunnable runnable = new WebServiceTaskRunnable((WebServiceTask) getBaseClass(),
          null, getHeaders());

      ParameterValue[] parameters = ResolveParametersUtil.resolveParameters(this);
      parameters = ResolveParametersUtil.trimToTargetParams(parameters, this, getResultSet());
      runnable.setSubmitParameters(parameters);

      Option[] options = ResolveOptionsUtil.resolveOptions(this);
      // Preview reports the parameters the runnable returns after the submit parameters are set,
      // not the resolved array itself; the resolved options are not given to the runnable.
      ParameterValue[] taskParams = runnable.getParameters();

      TaskRunInfo taskRunInfo = new TaskRunInfo(options, taskParams);
      previewResult.addTaskRun(new TaskRun(this, new TaskRunInfo[] {taskRunInfo}));
    }
    catch (AgentServiceException e1)
    {
      // Records a TaskRun built with the flag true, then rethrows at warn severity with the
      // original exception as the cause.
      previewResult.addTaskRun(new TaskRun(this, true));
      AgentServiceException ase = new AgentServiceException(e1.getI18NCode(), e1.getParams(), e1,
          SeverityEnum.warn);
      throw ase;
    }
  }

  public void validate(ValidationResultHandler validateResult) throws AgentServiceException
  {
    try
    {
      WebServiceTaskRunnable runnable = new WebServiceTaskRunnable((WebServiceTask) getBaseClass(),
          null, getHeaders());
      runnable.setSubmitOptions(ResolveOptionsUtil.resolveOptions(this));
      ParameterValue[] parameters = ResolveParametersUtil.resolveParameters(this);
      parameters = ResolveParametersUtil.trimToTargetParams(parameters, this, getResultSet());
      runnable.setSubmitParameters(parameters);
      runnable.validate(validateResult);
    }
    catch (AgentServiceException e1)
    {
      // Validation failures are rethrown at warn severity with the same code and arguments, and
      // the original exception is kept as the cause.
      AgentServiceException ase = new AgentServiceException(e1.getI18NCode(), e1.getParams(), e1,
          SeverityEnum.warn);
      throw ase;
    }
  }

  @Override
  protected BaseParameter[] getTargetParametersImpl(ParameterValue[] connectionParameters)
      throws AgentServiceException

  {
    // The connection parameters are ignored; the parameters come only from the task definition.
    return getWebServiceParameters(getBaseWebService());

  }

  /**
   * Helper to return the array of parameters for a Webservice task
   * @param wtask definition
   * @return array of BaseParameters
   * @throws AgentServiceException
   */
  static BaseParameter[] getWebServiceParameters(WebServiceTask wtask) throws AgentServiceException
  {
    ASVWebServiceRequest asvWebServiceReq = new ASVWebServiceRequest(wtask.getDefaultName()
        .getValue());

    HashMap wsifAttrMap = new HashMap();
    HashMap wsifParmMap = new HashMap();
    // The attribute map holds only the target URI; each parameter map value is a one-element
    // String array, except bulkEvents, which is a Boolean.
    wsifAttrMap.put("target", wtask.getUri().getValue());
    wsifParmMap.put("portname", new String[] {wtask.getBindingName().getValue()});
    wsifParmMap.put("servicename", new String[] {wtask.getServiceName().getValue()});
    wsifParmMap.put("operationname", new String[] {wtask.getOperationName().getValue()});

    BooleanProp bulkEventsProperty = wtask.getBulkEvents();
    // A missing bulk events property counts as false.
    wsifParmMap.put("bulkEvents", (bulkEventsProperty == null ? false : bulkEventsProperty.isValue()));

    return asvWebServiceReq.createParameters(wsifAttrMap, wsifParmMap);

  }
  
  @Override
  public SeverityEnum getMaximumValidationSeverity()
  {
    return SeverityEnum.error;
  }
}
