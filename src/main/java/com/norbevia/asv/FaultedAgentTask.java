/*
 * Stands in a step tree for a task that could not be built, carrying an I18N code and parameters.
 * run and preview throw them as an AgentServiceException, and validate reports them as an
 * error-severity message.
 */
package com.norbevia.asv;

import com.norbevia.asv.actions.AgentAction;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

/**
 * This class is used as a BaseStepObject holder when a failure occurs creating task objects
 * 
 */
public class FaultedAgentTask extends BaseStepObject
{	
	private I18NCode 	m_code;
	private Object[]    m_params;
	
	/**
	 * This constructor leaves the code and parameters null, so run, preview and validate then
	 * report a null code.
	 */
	public FaultedAgentTask(BaseClass baseClass, BaseStepObject parent, JobBiBusHeaders headers)
	{	
		super(baseClass, parent, headers);
	}

	public FaultedAgentTask(I18NCode code, Object[] params)
	{
		// No base class, parent or headers, so search path and store ID lookups on this step fail.
		super(null, null, null);

		m_code = code;
		m_params = params;
	}
	
	public ParameterValue[] getParameters()
	{
		return null;
	}
	
	public Option[] getOptions()
	{
		return null;
	}
	
	public void run(AgentAction action) throws AgentServiceException
	{
		throw new AgentServiceException(m_code, m_params);
	}
	
	public void preview(PreviewResultHandler previewResult) throws AgentServiceException 
	{
		throw new AgentServiceException(m_code, m_params);
	}
	
	public void validate(ValidationResultHandler validateResult) throws AgentServiceException
	{	
		// Only validation reports the fault without throwing; the message always has error
		// severity.
		validateResult.addValidationMessage(new I18NMessage (m_code, m_params, SeverityEnum.error));
	}
}
