/*
 * Runs an agent's report specification on the report server as the agent's condition and stores
 * the parsed result on the agent. Both run and validate go through doRun, which calls
 * evaluateCondition to gather options and parameters, run the specification through a
 * ReportServerCondition, and record the specification's sort topics. A returned stream is parsed
 * into a ResultSet, wrapped with the agent's event key, set on the agent, then closed. cancel
 * calls cancel on the same AsyncConversation object each run uses, and validate records failures
 * as validation messages rather than throwing them.
 */
package com.norbevia.asv.condition;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentConditionException;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.ResolveOptionsUtil;
import com.norbevia.asv.ResolveParametersUtil;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetParser;
import com.norbevia.asv.resultset.ResultSetProcessed;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.AsyncConversation;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.io.InputStream;

public class TransientAgentCondition  extends AgentCondition
{
  private String m_reportSpecification;
  /**
   * Created once per condition and passed to each ReportServerCondition that evaluateCondition
   * builds, so cancel acts on the conversation the run uses.
   */
  private AsyncConversation m_conversation;
  
  /**
   * Constructs a transient agent condition with the given report specification.
   * @param agent the agent for this condition
   * @param reportSpecification the report specification to run
   * @throws IllegalArgumentException if the specification is null
   */
  public TransientAgentCondition(
    BaseAgent agent,
    String reportSpecification)
  {
    super(agent);
    
    if(reportSpecification == null)
    {
      throw new IllegalArgumentException("specification cannot be null");
    }
    m_reportSpecification = reportSpecification;
    m_conversation = new AsyncConversation();
  }
  
  /**
   * @see com.norbevia.asv.condition.AgentCondition#cancel()
   */
  synchronized public void cancel()
  {
    m_conversation.cancel();
  }
  
  /**
   * @see com.norbevia.asv.condition.AgentCondition#run()
   */
  public void run() throws AgentConditionException
  {
    try
    {
      doRun();
    }
    catch(AgentConditionException e)
    {
      // Rethrown unchanged so the next catch does not wrap it a second time under
      // MSG_ASV_CONDITION_INVALID.
      throw e;
    }
    catch(Exception e)
    {
      // Any other failure is wrapped with MSG_ASV_CONDITION_INVALID, and the exception itself is
      // the message argument.
      throw new AgentConditionException(AsvI18NCode.MSG_ASV_CONDITION_INVALID, new Object[] {e});
    }
  }

  private void doRun() throws LocalizableException, Exception
  {
    InputStream attachmentPartStream = null;
    try
    {
      attachmentPartStream = evaluateCondition();
      // A null stream sets no result set, so whatever result set the agent already held stays in
      // place.
      if(null != attachmentPartStream)
      {
        ResultSet rs = createResultSet(attachmentPartStream);
        ResultSetProcessed p_rs = new ResultSetProcessed(null, rs, getAgent().getEventKey());
        getAgent().setResultSet(p_rs);        
      }
    }
    catch(SDKClientException sdke)
    {
      // Rethrown as is, so validate can report each of its messages.
      throw sdke;
    }
    catch(Exception e1)
    {
      // Every other failure in evaluation or parsing becomes an AgentConditionException with the
      // general error code. A failure while closing the stream also escapes unwrapped.
      throw new AgentConditionException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] {e1});
    }
    finally
    {
      if(attachmentPartStream != null)
      {
        attachmentPartStream.close();
      }
    }
  }
  
  private InputStream evaluateCondition() throws LocalizableException
  {
    InputStream result = null;

    // get the explicit parameters and options

    Option[] options = ResolveOptionsUtil.resolveConditionOptions(getAgent());

    // get temporary object location from server and add it to the options

    try
    {
      // If the property cannot be read, the PropertiesException is only logged at INFO and the run
      // goes on without the temporary object location option.
      final String tempObjectLocation = 
        CRNProperties.getInstance().getProperty("temporaryObjectLocation");
      options = OptionUtils.addTemporaryObjectLocationRunOption(options, tempObjectLocation);
    }
    catch (PropertiesException e)
    {
      SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.INFO, e);
    }

    final ParameterValue[] parameters = ResolveParametersUtil.resolveParameters(getAgent(), false);
    final ReportServerCondition rsvpCondition = new ReportServerCondition(
      m_conversation, 
      getAgent(), 
      options, 
      parameters);

    // The specification runs before it is parsed for sort topics, so a specification that cannot
    // be parsed still produces a result stream.
    result = rsvpCondition.runSpecification(m_reportSpecification);

    try
    {
      // A parse failure or a bad sort item surfaces as an AgentServiceException that is only
      // logged, leaving the agent's sort topics unset by this call while the stream is still
      // returned.
      ReportSpecificationParser reportParser = new ReportSpecificationParser(m_reportSpecification);
      getAgent().setSortTopics(reportParser.getSortTopics());
    }
    catch (AgentServiceException e)
    {
      SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.INFO, e);
    }
    return result;
  }
  
  protected ResultSet createResultSet(InputStream attachmentStream)
  {
    // The parser's locale comes from the content-locale preference in the agent's headers.
    final ResultSetParser parser = new ResultSetParser(
      LocaleUtil.getLocale(getAgent().getHeaders().getUserPreferenceContentLocale()));
    return parser.parse(attachmentStream);
  }
  
  /**
   * @see com.norbevia.asv.condition.AgentCondition#validate(com.norbevia.jsmcommon.util.ValidationResultHandler)
   */
  public void validate(ValidationResultHandler validateResult) throws AgentServiceException
  {

    // The condition runs only when the handler's severity compares at or below warn; otherwise
    // validate adds no messages.
    if (ObjectModelUtil.compareSeverity(validateResult.getValidationSeverity(),
      SeverityEnum.warn) <= 0)
    {
      try
      {
        doRun();
      }
      catch(SDKClientException sdke)
      {
        // Each message in the SDK exception becomes its own warning, so one failed request can add
        // several validation messages.
        String[] messages = sdke.getMessages();
        for(int i=0; i<messages.length; i++)
          validateResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_CONDITION_INVALID, new Object[] {messages[i] }, SeverityEnum.warn));
      }
      catch(LocalizableException e)
      {
        // Localizable failures keep their own message rather than being recast under
        // MSG_ASV_CONDITION_INVALID.
        validateResult.addValidationMessage(new I18NMessage(e));
      }
      catch(Throwable e)
      {
        // Any other Throwable, Errors included, is reduced to its localized message and reported
        // as a warning instead of propagating.
        validateResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_CONDITION_INVALID, new Object[] {e.getLocalizedMessage() }, SeverityEnum.warn));
      }
    }
    
  } // validate
  
}
