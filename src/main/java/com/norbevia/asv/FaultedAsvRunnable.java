/*
 * A placeholder step for a failure while building a runnable, holding one I18N message. run and
 * preview throw that message's code, parameters and severity, and validate adds the message
 * unchanged. When no message is given, a generic error is built in the product locale taken from
 * the headers.
 */
package com.norbevia.asv;

import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.Locale;

/**
 * This class is used as a BaseStepObject holder when a failure occurs creating task objects
 * 
 * 
 */
public class FaultedAsvRunnable extends BaseStepObject
{
    private I18NMessage m_message = null;
    
	public FaultedAsvRunnable(JobBiBusHeaders headers)
	{
        this(null, headers);
	}
    
    public FaultedAsvRunnable(I18NMessage message, JobBiBusHeaders headers)
    {
        super(null, null, headers);
        
        // With no message given, the generic error's single parameter is the localized unknown-key
        // text. This path reads the product locale from the headers, so the headers must be
        // non-null here.
        if (message == null) {
            Locale locale = headers.getProductLocale();
            m_message = new I18NMessage(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{I18NUtil.getMessage(I18NCode.KEY_UNKNOWN,null, LocaleUtil.createProductLocale(locale.toString()))},SeverityEnum.error);
        } 
        else {
            m_message = message;
        }
    }

	/**
	 * This is not an override of the base class; like getParameters, it always returns null.
	 */
	public ParameterValue[] getParameterValues()
	{
		return null;
	}
	
    @Override
	public Option[] getOptions()
	{
		return null;
	}
	
    @Override
    public ParameterValue[] getParameters()
    {
        return null;
    }
    
    @Override
	public void run(AgentAction action) throws AgentServiceException
	{
		// The severity is passed along, so a warning message stays a warning when thrown.
		throw new AgentServiceException(m_message.getCode(), m_message.getParams(), m_message.getSeverity());
	}
	
    @Override
	public void preview(PreviewResultHandler previewResult) throws AgentServiceException 
	{
		throw new AgentServiceException(m_message.getCode(), m_message.getParams(), m_message.getSeverity());
	}
	
    @Override
	public void validate(ValidationResultHandler validateResult) throws AgentServiceException
	{
		// Validation reports the stored message as it is, with its own severity.
		validateResult.addValidationMessage(m_message);
	}
}
