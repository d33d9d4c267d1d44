package com.norbevia.asv;

import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.OptionUtils;

/**
 * The options, parameters and event id for one run of a task.
 */
public class TaskRunInfo {

	private Option[] m_options;
	private ParameterValue[] m_parameters;
	private String m_eventId;


	public TaskRunInfo(Option[] options, ParameterValue[] parameters, String eventId)
	{
		m_options = options;
		m_parameters = parameters;
		m_eventId = eventId;
	}

	/**
	 * The event id stays null until setEventId is called.
	 */
	public TaskRunInfo(Option[] options, ParameterValue[] parameters)
	{
		m_options = options;
		m_parameters = parameters;
	}
	

	public Option[] options()
	{
		return m_options;
	}

	public ParameterValue[] parameters()
	{
		return m_parameters;
	}
	
	public String getEventId() {
		return m_eventId;
	}

	public void setEventId(String eventId) {
		m_eventId = eventId;
	}

	/**
	 * Merges the delivery options to the task.
	 * 
	 * @param options
	 * @param merge
	 *            if merge then we merge this with what we've got already
	 *            otherwise we override it.
	 */
	public void setOptions(DeliveryOption[] options, boolean merge) {
		// Without merge, the caller's DeliveryOption array is stored as is. Its runtime type is
		// still DeliveryOption[], so storing any other Option subtype into it throws
		// ArrayStoreException.
		m_options = merge ? OptionUtils.mergeOptions(m_options, (Option[])(Object[])options) : (Option[])(Object[])options;
	}

	/**
	 * Merges the parameters to the task.
	 * 
	 * @param params
	 * @param merge
	 */
	public void setParameters(ParameterValue[] params, boolean merge) {
		// With merge, the result of ObjectModelUtil.mergeParameters replaces the current
		// parameters. Without merge, the given array replaces them directly.
		m_parameters = merge ? ObjectModelUtil.mergeParameters(m_parameters, params) : params;
	}
}
