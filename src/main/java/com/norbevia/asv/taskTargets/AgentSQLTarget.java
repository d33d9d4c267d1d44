/*
 * Wraps a stored procedure task as an agent task target. Run, preview and validate each resolve
 * options and parameters through the shared utilities, trim the parameters to the target's result
 * set, and pad every parameter's value list to one common row count before passing them on. Run
 * submits them through the agent action to the monitor service, preview records them as one task
 * run, and validate hands them to a stored-procedure runnable. Parameter discovery asks the batch
 * report service for the procedure's parameter specification and polls until the reply settles,
 * answering a prompt with the connection parameters. It then reads the parameters from query
 * framework XML output or from a parameters detail.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.ResolveOptionsUtil;
import com.norbevia.asv.ResolveParametersUtil;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.taskTargets.storedProcedureTask.StoredProcedureTaskRunnable;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameters;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailQueryFrameworkOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatus;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionInt;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.Parameter;
import com.norbevia.developer.schemas.bibus._3.ParameterCapabilityEnum;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.QueryFrameworkSpecification;
import com.norbevia.developer.schemas.bibus._3.RunOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.StoredProcedureTask;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.BatchReportServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class AgentSQLTarget extends BaseAgentTaskTarget
{
  public AgentSQLTarget(StoredProcedureTask base, 
                        BaseStepObject parent, 
                        JobBiBusHeaders headers)
  {
    super(base, parent, headers);
  }

  public StoredProcedureTask getBaseSQL()
  {
    return (StoredProcedureTask) getBaseClass();
  }

  /**
   * Returns an empty array, not null, when the task has no options or the options holder has no
   * value; getParameters below returns null in the same case.
   */
  public Option[] getOptions()
  {
    Option[] opt = new Option[0];
    return ((getBaseSQL().getOptions() != null) && (getBaseSQL().getOptions().getValue() != null))?
             getBaseSQL().getOptions().getValue(): opt;
  }

  public ParameterValue[] getParameters()
  {
    return getBaseSQL().getParameters() != null ? getBaseSQL().getParameters().getValue() : null;
  }

  public void run(AgentAction action) throws AgentServiceException
  {
    // A cancelled target is only marked CANCELLED; nothing is resolved or submitted.
    if (isCancelled())
    {
      setStatus(EventStatus.CANCELLED);
      return;
    }

    Option[] options = ResolveOptionsUtil.resolveOptions(this);
    ParameterValue[] parameters = ResolveParametersUtil.resolveParameters(this);
    parameters = ResolveParametersUtil.trimToTargetParams(parameters, this, getResultSet());
    // Pads each parameter's value array to the longest one, so the action receives rows of equal
    // length; throws AgentServiceException if a parameter has more than one value but fewer than
    // the longest.
    makeParametersEqualLength(parameters);
    
    try
    {
      action.runAgentTaskTarget(Client.ServiceEnum.MONITOR_SERVICE, getSearchPath(), parameters,
          options);
    }
    catch (LocalizableException ase)
    {
      // Failures from the action are rethrown as AgentServiceException, which is the only checked
      // exception this method declares.
      throw new AgentServiceException(ase);
    }
  }

  public void preview(PreviewResultHandler previewResult) throws AgentServiceException
  {
    Option[] options = ResolveOptionsUtil.resolveOptions(this);
    ParameterValue[] parameters = ResolveParametersUtil.resolveParameters(this);
    parameters = ResolveParametersUtil.trimToTargetParams(parameters, this, getResultSet());

    makeParametersEqualLength(parameters);
    // All padded parameters go into a single TaskRunInfo, so the preview shows one run carrying
    // every row.
    previewResult.addTaskRun(new TaskRun(this, new TaskRunInfo[] {new TaskRunInfo(options,
        parameters)}));
  }

  public void validate(ValidationResultHandler validateResult) throws AgentServiceException
  {
    super.validate(validateResult);
    // Validation stops here only when the base validation already produced messages and the result
    // set is empty; otherwise the runnable also validates, adding its own messages.
    if (validateResult.getMessages().length > 0 && getResultSet().isEmpty())
    {
      return;
    }

    // The runnable is built with a null parent and the same headers, only to validate the resolved
    // values.
    BaseStepObject runnable = new StoredProcedureTaskRunnable((StoredProcedureTask) getBaseClass(),
        null, getHeaders());
    Option[] options = ResolveOptionsUtil.resolveOptions(this);
    ParameterValue[] parameters = ResolveParametersUtil.resolveParameters(this);
    parameters = ResolveParametersUtil.trimToTargetParams(parameters, this, getResultSet());
    makeParametersEqualLength(parameters);
    
    // Submit options and parameters must be set before validate so the runnable checks the
    // resolved, padded values rather than the raw task definition.
    runnable.setSubmitOptions(options);
    runnable.setSubmitParameters(parameters);
    runnable.validate(validateResult);
  }

  public SeverityEnum getMaximumValidationSeverity()
  {
    return SeverityEnum.error;
  }

  @Override
  protected BaseParameter[] getTargetParametersImpl(ParameterValue[] connectionParameters) throws AgentServiceException
  {
    return getStoredProcedureParameters(getHeaders(),getBaseSQL(), connectionParameters);
  }
  
  
  /**
   * Returns null when the reply is not conversationComplete or no detail yields parameters;
   * otherwise returns the parameters from the last detail that produced any.
   */
  static BaseParameter[] getStoredProcedureParameters(JobBiBusHeaders headers,
      StoredProcedureTask procedure, 
      ParameterValue[]     connectionParams) 
      throws AgentServiceException
  {
    BaseParameter[] params = null;
    QueryFrameworkSpecification spec = StoredProcedureTaskRunnable.getQueryFrameworkSpecReq(headers, procedure, "update");

    //Must reset the conversation context when getting parameter specs.
    BiBusHeader header = headers.getBiBusHeader();
    // The cleared tracking is written back into the passed headers object, so the change remains
    // in place for any later call that reuses these headers.
    Tracking tracking = header.getTracking();
    tracking.setConversationContext(null);
    header.setTracking(tracking);
    headers.setBiBusHeader(header);

    // The client port opened here is closed in the finally block, whether the request succeeds or
    // throws.
    BatchReportServiceClientPort reportService = Client.instance().getBatchReportServiceClient(headers);

    try
    {
      // Request options: a primary wait threshold of 3000, prompting turned off, and credential
      // parameters turned on.
      AsynchOptionInt primaryWaitThreshold = new AsynchOptionInt();
      primaryWaitThreshold.setName(AsynchOptionEnum.primaryWaitThreshold);
      primaryWaitThreshold.setValue(3000);
      RunOptionBoolean prompt = new RunOptionBoolean();
      prompt.setName(RunOptionEnum.prompt);
      prompt.setValue(false);

      RunOptionBoolean connectionParameters = new RunOptionBoolean();
      connectionParameters.setName(RunOptionEnum.credentialParameters);
      connectionParameters.setValue(true);

      Option[] options = {primaryWaitThreshold, prompt, connectionParameters};

      AsynchReply reply = reportService.getParametersSpecification(spec, null, options);
      // Polls until the reply leaves the working and stillWorking states.
      reply = doWait(reportService, reply);
      AsynchDetailReportStatusEnum status = getReportStatusEnum(reply);

      // When the report status detail says prompting, the same primary request is forwarded with
      // the caller's connection parameters and polled again; any other status keeps the first
      // reply.
      if (status != null && status.equals(AsynchDetailReportStatusEnum.prompting))
      {
        reply = reportService.forward(reply.getPrimaryRequest(), connectionParams, options);
        reply = doWait(reportService, reply);
      }

      // Only a conversationComplete reply is read; any other final status leaves params null.
      if (reply != null && reply.getStatus().equals(AsynchReplyStatusEnum.conversationComplete))
      {
        AsynchDetail[] ad = reply.getDetails();

        if (ad != null)
        {
          // Details are scanned in order, and each one that yields parameters overwrites params,
          // so the last such detail wins.
          for(int i=0; i<ad.length; i++)
          {
            if (ad[i] instanceof AsynchDetailQueryFrameworkOutput)
            {
              AsynchDetailQueryFrameworkOutput details = (AsynchDetailQueryFrameworkOutput)ad[i] ;

              if (details != null)
              {
                XmlEncodedXML output = details.getOutput();

                if (output != null)
                {
                  SAXReader reader = new SAXReader();
                  // Resolve external entities to empty content
                  reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                  // The output's encoded XML value is parsed from a string through dom4j.
                  Reader xmlReader = new StringReader(output.get_value());
                  Document doc = null;
                  List  items = null;
                  // A DocumentException is swallowed, leaving items null, so a malformed output
                  // adds no parameters and params keeps its earlier value.
                  try {
                    doc = reader.read(xmlReader);
                    if (doc != null)
                    {
                      items = doc.selectNodes("/response/parameters/item");
                    }
                  } catch(DocumentException de)
                  {

                  }

                  if (items != null && items.size() > 0)
                  {
                    // bp is sized for every item, but items lacking a name or type are skipped, so
                    // ii counts only the built parameters and the array is trimmed afterwards.
                    // Example: 3 items with the middle one missing its type give bp length 3, ii
                    // 2, and params length 2.
                    BaseParameter[] bp = new BaseParameter[items.size()];
                    Iterator it = items.iterator();
                    int ii = 0;

                    while(it.hasNext())
                    {
                      Element e = (Element)it.next();
                      Node name = e.selectSingleNode("./name");
                      Node type = e.selectSingleNode("./type");

                      if (name != null && type != null)
                      {
                        Parameter p = new Parameter();
                        p.setName(name.getText());
                        // The type text is mapped to a parameter type through ObjectModelUtil.
                        p.setType(ObjectModelUtil.getParameterType(type.getText()));

                        // Every discovered parameter gets the single capability discreteValue.
                        ParameterCapabilityEnum[] pce = new ParameterCapabilityEnum[1];
                        pce[0] = ParameterCapabilityEnum.discreteValue;
                        p.setCapabilities(pce);
                        bp[ii++] = p;
                      }
                    }

                    // If no item yielded a parameter, params keeps whatever an earlier detail set.
                    if (ii > 0)
                    {
                      params = Arrays.copyOf(bp, ii);
                    }
                  }
                }
              }
            }
            else if (ad[i] instanceof  AsynchDetailParameters)
            {
              AsynchDetailParameters details = (AsynchDetailParameters)ad[i] ;

              if (details != null)
              {
                BaseParameter[] bp = details.getParameters();
                // A null or empty parameter array does not replace params found earlier.
                if ((bp != null) && (bp.length > 0))
                {
                  params = bp;
                }
              }
            }
          }
        }
      }
    }
    catch(EMFSecurityException cse)
    {
      // Security and SDK client failures are handled the same way: a warning with audit
      // properties, the exception at debug level, then a general-error AgentServiceException
      // carrying the localized message.
      AuditProperties ap = new AuditProperties("Report", "", "AgentService", "Warning");
      SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.AGENT_CONSTRUCTION_ERROR, ap);
      SDSLogger.getLogger(ASVCategory.RUNTIME).debug(cse);
      throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{cse.getLocalizedMessage()});
    }
    catch (SDKClientException sdke)
    {
      AuditProperties ap = new AuditProperties("Report", "", "AgentService", "Warning");
      SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.AGENT_CONSTRUCTION_ERROR, ap);
      SDSLogger.getLogger(ASVCategory.RUNTIME).debug(sdke);
      throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{sdke.getLocalizedMessage()});
    }
    finally
    {
      reportService.close();
    }

    return params;
  }

/**
 * First pass finds the largest value count; second pass rebuilds each array at that length.
 * Example: with a holding 3 values, b holding 1 and c holding 0, b becomes [b0, b0, b0] and c gets
 * three new empty items, while 2 values against a maximum of 3 throws. Expects a non-null array
 * whose elements all have non-null value arrays, and changes the ParameterValue objects in place.
 */
private void makeParametersEqualLength(ParameterValue[] parameters) throws AgentServiceException
{
    int totalRowsCount = 0;
    // Obtain the parameters which have maximum number of values
    for (int i = 0; i < parameters.length; i++)
    {
      int length = parameters[i].getValue().length;
      if (length > totalRowsCount)
      {
        totalRowsCount = length;
      }
    }
    for (int i = 0; i < parameters.length; i++)
    {
      int length = parameters[i].getValue().length;
      ParmValueItem[] oldParamValues = parameters[i].getValue();
      ParmValueItem[] paramValues = new ParmValueItem[totalRowsCount];
      for (int j = 0; j < totalRowsCount; j++)
      {
        if (j < length)
        {
          paramValues[j] = oldParamValues[j];
        }
        else if (length == 0)
        {
          // A parameter with no values gets a fresh empty item in every row.
          paramValues[j] = new SimpleParmValueItem();
        }
        else if (length == 1)
        {
          // Imputing same parameter value of the parameter which has only one
          // value
          paramValues[j] = oldParamValues[0];
        }
        else if (length > 1 && length < totalRowsCount)
        {
          // Assumption : More than one parameter can't have 2-N values,
          // Throw AgentServiceException on unequal arrays of values for name
          // params
          throw new AgentServiceException(AsvI18NCode.MSG_ASV_TASK_FAILED);
        }
      }
      // Arrays already at the maximum length are copied unchanged into a new array of the same
      // size.
      parameters[i].setValue(paramValues);

    }

  }
  

/**
 * Calls wait on the primary request, with null for the other two arguments, for as long as the
 * status is working or stillWorking. Returns the first reply in any other status, or null if the
 * reply is null.
 */
private static AsynchReply doWait(BatchReportServiceClientPort reportService, AsynchReply reply) throws SDKClientException, EMFSecurityException
  {
    while(reply != null && (reply.getStatus().equals(AsynchReplyStatusEnum.working) ||
                            reply.getStatus().equals(AsynchReplyStatusEnum.stillWorking)))
    {
      reply = reportService.wait(reply.getPrimaryRequest(),null,null);
    }

    return reply;
  }
  
  /**
   * Returns the status of the first AsynchDetailReportStatus among the reply's details, or null
   * when there are no details or none of that type.
   */
  private static AsynchDetailReportStatusEnum getReportStatusEnum(AsynchReply reply)
  {
    AsynchDetailReportStatusEnum result = null;
    AsynchDetail[] ad = reply.getDetails();

    if (ad != null)
    {
      for(int i=0; i<ad.length; i++)
      {
        if (ad[i] instanceof AsynchDetailReportStatus)
        {
          result = ((AsynchDetailReportStatus)ad[i]).getStatus();
          break;
        }
      }
    }

    return result;
  }
}
