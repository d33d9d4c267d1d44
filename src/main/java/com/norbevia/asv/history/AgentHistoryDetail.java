/*
 * Writes history details for an agent run, either localized messages or a reference to an output,
 * to one of two destinations. The constructors pick the destination from the run: an event id
 * taken from the last run-context entry, or a history location search path. Every add method
 * builds BaseClass objects and funnels them through addBaseClasses. addBaseClasses sends them to
 * the monitor service under the event id when one is set, and otherwise adds them under the
 * history path through the content manager service. The headers captured at construction are used
 * both for the client connection and for the message locale.
 */
package com.norbevia.asv.history;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.AgentOutputHotList;
import com.norbevia.developer.schemas.bibus._3.AsynchOption;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.DateTimeProp;
import com.norbevia.developer.schemas.bibus._3.HistoryDetail;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailAgentService;
import com.norbevia.developer.schemas.bibus._3.Nil;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SeverityEnumProp;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.IClientBase;
import com.norbevia.jsmcommon.soap.client.ports.MonitorServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.HistoryUpdateTrustedChecker;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.TimeUtils;

import java.util.Date;
import java.util.Locale;

public class AgentHistoryDetail
{

	/**
	 * Destination used only when no event id is set.
	 */
	private SearchPathSingleObject m_historyPath;
	private String m_eventID = null;
	private JobBiBusHeaders m_headers;
    /**
     * Once set true it stays true for this object, so the trusted check is skipped on later calls.
     */
    private boolean m_useTrusted = false;

	/**
	 * Takes both the event id and the history path from the step's submit options; if both exist,
	 * addBaseClasses uses the event id.
	 */
	public AgentHistoryDetail(BaseStepObject stepObject)
	{
		AsynchOptionStringArray contextIDs = getRunContextID(stepObject);
		if (contextIDs != null && contextIDs.getValue().length > 0)
		{
			// The last run-context id is used, e.g. ids {a, b, c} give event id c.
			m_eventID = contextIDs.getValue()[contextIDs.getValue().length - 1];
		}		
		m_historyPath = getHistoryLocation(stepObject);
		m_headers = stepObject.getHeaders();
	}

	public AgentHistoryDetail(BaseAgent agent)
	{
		AsynchOptionSearchPathSingleObject historyLocation = agent
				.getHistoryLocation();
		if (historyLocation != null)
		{
			m_historyPath = historyLocation.getValue();
		}
		// The event id is looked up only when the agent has no history path, so for agents the two
		// destinations are exclusive.
		if (m_historyPath == null)
		{
			AsynchOptionStringArray contextIDs = agent.getRunContextID();
			m_eventID = contextIDs.getValue()[contextIDs.getValue().length - 1];
		}
		m_headers = agent.getHeaders();
	}

	public SearchPathSingleObject getHistoryLocation(BaseStepObject stepObject)
	{
		AsynchOption historyOption = (AsynchOption) OptionUtils.findFirstOptionWithNameEnum(
				stepObject.getSubmitOptions(),
				AsynchOptionEnum.historyLocation);
		// Null when the option is missing or of another type.
		return historyOption instanceof AsynchOptionSearchPathSingleObject
				? ((AsynchOptionSearchPathSingleObject) historyOption)
						.getValue()
				: null;
	}

	public AsynchOptionStringArray getRunContextID(BaseStepObject stepObject)
	{
		AsynchOption contextIDOption = (AsynchOption) OptionUtils
				.findFirstOptionWithNameEnum(stepObject.getSubmitOptions(),
						AsynchOptionEnum.runContext);
		return contextIDOption instanceof AsynchOptionStringArray
				? (AsynchOptionStringArray) contextIDOption
				: null;
	}

	/**
	 * Posts a single info-level detail pointing at the output in the hot list.
	 */
	public void addOutputDetail(AgentOutputHotList hotlist)
			throws AgentServiceException
	{
		HistoryDetailAgentService hdas = buildDetail(hotlist);
		addBaseClasses(new BaseClass[] { hdas });
	}

	public void addMessage(I18NCode code, Object[] params,
			SeverityEnum severityEnum) throws AgentServiceException
	{
		addBaseClasses(new BaseClass[] { makeDetail(code, params, severityEnum) });
	}

	/**
	 * Sends all messages in one addBaseClasses call; a null or empty array sends nothing.
	 */
	public void addMessages(I18NMessage[] messages)
			throws AgentServiceException
	{
		if (messages == null || messages.length == 0)
		{
			return;
		}

		BaseClass[] details = new BaseClass[messages.length];
		for (int i = 0; i < messages.length; i++)
		{
			I18NMessage message = messages[i];
			details[i] = makeDetail(message.getCode(), message.getParams(),
					message.getSeverity());
		}
		addBaseClasses(details);
	}

	private HistoryDetail makeDetail(I18NCode code, Object[] params,
			SeverityEnum severityEnum)
	{
		HistoryDetail detail = new HistoryDetail();
		// Message text is resolved in the product locale from the headers, so it is written in
		// that language.
		Locale locale = m_headers.getProductLocale();
		String msg = I18NUtil.getMessage(code, params,
				LocaleUtil.createProductLocale(locale.toString()));

		StringProp sp = new StringProp();
		sp.setValue(msg);
		detail.setDetail(sp);

		Date date = new Date();
		DateTimeProp timeProp = new DateTimeProp();
		// Timestamp is the moment the detail is built, converted to a UTC calendar.
		timeProp.setValue(TimeUtils.dateToUTCJavaCalendar(date));
		detail.setDetailTime(timeProp);

		SeverityEnumProp severity = new SeverityEnumProp();
		severity.setValue(severityEnum);
		detail.setSeverity(severity);

		return detail;
	}

	private HistoryDetailAgentService buildDetail(AgentOutputHotList hotlist)
	{
		HistoryDetailAgentService hdas = new HistoryDetailAgentService();

		// fill in the current time;
		Date date = new Date();

		DateTimeProp detailTimeProp = new DateTimeProp();
		detailTimeProp.setValue(TimeUtils.dateToUTCJavaCalendar(date));
		hdas.setDetailTime(detailTimeProp);

		// set severity to INFO
		SeverityEnumProp sevProp = new SeverityEnumProp();
		sevProp.setValue(SeverityEnum.info);
		hdas.setSeverity(sevProp);

		// reference the output by name, search path and store id
		Nil nil = new Nil();
		nil.setName(hotlist.getName());
		nil.setSearchPath(hotlist.getSearchPath());
		nil.setStoreID(hotlist.getStoreID());
		
		// The output property holds a one-element array containing that reference.
		BaseClassArrayProp bcap = new BaseClassArrayProp();
		BaseClass[] baseClasses = {(BaseClass) nil};
		bcap.setValue(baseClasses);
		hdas.setOutput(bcap);

		return hdas;
	}

	/**
	 * Opens a fresh client on each call and closes it in finally, whichever branch ran and even
	 * when an exception is thrown.
	 */
	private void addBaseClasses(BaseClass[] classes)
			throws AgentServiceException
	{
		Object o = null;
		try
		{
			if (m_eventID != null)
			{
				o = Client.instance().getMonitorServiceClient(m_headers);
				((MonitorServiceClientPort) o).add(m_eventID, classes, null,
						null);
			}
			else if (m_historyPath != null)
			{
				o = Client.instance().getContentManagerServiceClient(m_headers);
				String historySearchPath = m_historyPath.get_value();
				HistoryUpdateTrustedChecker checker = new HistoryUpdateTrustedChecker(
						m_headers.getBiBusHeader());
				if (!m_useTrusted)
				{
					m_useTrusted = checker
							.determineTrustedFlagState(historySearchPath);
				}

				// The trusted path signs the next request with "ASV" before making the same add
				// call as the untrusted path.
				if (m_useTrusted)
				{
					((IClientBase) o).signNextRequest("ASV");
					((ContentManagerServiceClientPort) o).add(
							new SearchPathSingleObject(historySearchPath), 
							classes,
							new AddOptions());
				}
				else
				{
					((ContentManagerServiceClientPort) o).add(
							new SearchPathSingleObject(historySearchPath),
							classes, 
							new AddOptions());
				}
			}
		}
		catch (SDKClientException e)
		{
			// The location in the log and exception is the event id if set, otherwise the history
			// search path, matching the branch that was tried.
			String location = m_eventID != null ? m_eventID : m_historyPath
					.get_value();
			SDSLogger.getLogger(ASVCategory.TRACE).debug(
					"Error adding history detail; path [" + location
							+ "], useTrusted [" + m_useTrusted + "].");
			// SDK client failures are logged as errors with the exception, while security failures
			// below only log their message at debug level. Both are rethrown as
			// AgentServiceException carrying the port name and location.
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, e);
			throw new AgentServiceException(
					I18NCode.MSG_ERROR_ADD_HISTORY_DETAIL, new String[] {
							((IClientBase) o).getPortName(), location }, e);
		}
		catch (EMFSecurityException e)
		{
			String location = m_eventID != null ? m_eventID : m_historyPath
					.get_value();
			SDSLogger.getLogger(ASVCategory.TRACE).debug(
					"Security Error adding history detail; path [" + location
							+ "], useTrusted [" + m_useTrusted + "].");
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug(
					e.getLocalizedMessage());
			throw new AgentServiceException(
					I18NCode.MSG_ERROR_ADD_HISTORY_DETAIL, new String[] {
							((IClientBase) o).getPortName(), location }, e);
		}
		finally
		{
			// o is null when no destination was set or the client could not be obtained, so
			// nothing is closed then.
			if (o != null)
			{
				((IClientBase) o).close();
			}
		}
	}

}
