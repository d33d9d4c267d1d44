package com.norbevia.asv.condition;

import com.norbevia.asv.AgentConditionException;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.resultset.ResultSetIgnoreAllMetadata;
import com.norbevia.asv.resultset.ResultSetIgnoreIllegalTopics;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

/**
 * Condition which sets an empty result set on the agent instead of running a
 * report.
 */
public class ValidateSaveCondition extends AgentCondition
{
  public ValidateSaveCondition(BaseAgent agent)
  {
    super(agent);
  }

  /**
   * @see com.norbevia.asv.condition.AgentCondition#cancel()
   */
  public void cancel()
  {
  }

  /**
   * @see com.norbevia.asv.condition.AgentCondition#run()
   */
  public void run() throws AgentConditionException
  {
    // No report is run; the agent always receives an empty result set.
    setAgentResultSet();
  }

  /**
   * @see com.norbevia.asv.condition.AgentCondition#validate(com.norbevia.jsmcommon.util.ValidationResultHandler)
   */
  public void validate(ValidationResultHandler validateResult)
    throws AgentServiceException
  {
    // Validation does the same as run and adds no validation messages.
    setAgentResultSet();
  }

  private void setAgentResultSet()
  {
    // The empty result set uses the content locale from the agent's headers.
    JobBiBusHeaders headers = getAgent().getHeaders();
    
    // empty result set that ignores all metadata, wrapped to ignore illegal topics
    final ResultSetIgnoreAllMetadata empty = new ResultSetIgnoreAllMetadata(
      LocaleUtil.getLocale(headers.getUserPreferenceContentLocale()));
    
    getAgent().setResultSet(new ResultSetIgnoreIllegalTopics(empty));
  }
  
}
