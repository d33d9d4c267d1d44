/*
 * Builds the display text and icon path that describe one task run, based on the object type of
 * the run's task (its base class) and on the run's parameter data. buildTaskHeaderDescription
 * picks one of four builders: failed run, run with no events, task with event-type rules, or task
 * without them. The rules builder embeds the text from buildTaskSuppressionDescription, and both
 * rule-based builders decide on prompt wording through taskRunHasPrompts and
 * maxNumberOfParameters. Human tasks are classified by parsing their "hts" parameter as XML. The
 * only state is the wrapped TaskRun, which is set once in the constructor and read again on every
 * call.
 */
package com.norbevia.asv.xhtml.descriptors;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentTask;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.i18n.AgsI18NCode;
import com.norbevia.asv.resultset.ResultSetFilterEnum;
import com.norbevia.developer.schemas.bibus._3.AgentTaskDefinition;
import com.norbevia.developer.schemas.bibus._3.Analysis;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseDataIntegrationTask;
import com.norbevia.developer.schemas.bibus._3.BaseRSSTask;
import com.norbevia.developer.schemas.bibus._3.ContentTask;
import com.norbevia.developer.schemas.bibus._3.EventTypeEnum;
import com.norbevia.developer.schemas.bibus._3.EventTypeEnumArrayProp;
import com.norbevia.developer.schemas.bibus._3.ExportDeployment;
import com.norbevia.developer.schemas.bibus._3.HumanTask;
import com.norbevia.developer.schemas.bibus._3.ImportDeployment;
import com.norbevia.developer.schemas.bibus._3.IndexUpdateTask;
import com.norbevia.developer.schemas.bibus._3.InteractiveReport;
import com.norbevia.developer.schemas.bibus._3.JobDefinition;
import com.norbevia.developer.schemas.bibus._3.Memo;
import com.norbevia.developer.schemas.bibus._3.MetadataModelItemNameProp;
import com.norbevia.developer.schemas.bibus._3.MigrationTask;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParameterValueArrayProp;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PlanningMacroTask;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8Report;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8ReportView;
import com.norbevia.developer.schemas.bibus._3.PowerPlayReport;
import com.norbevia.developer.schemas.bibus._3.Query;
import com.norbevia.developer.schemas.bibus._3.Report;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.developer.schemas.bibus._3.RunConditionEnum;
import com.norbevia.developer.schemas.bibus._3.StoredProcedureTask;
import com.norbevia.developer.schemas.bibus._3.WebServiceTask;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.tasks.AgentTaskOutputStateService;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Every builder fetches the base class from the run again when called, so results follow the
 * current contents of the TaskRun rather than a snapshot taken at construction.
 */
public class TaskRunDescriptor
{
	/**
	 * Must be non-null: each builder calls m_taskRun.task() without a check.
	 */
	private TaskRun m_taskRun;
	
	public TaskRunDescriptor(TaskRun taskrun)
	{
		m_taskRun = taskrun;
	}
	
	public TaskRun getTaskRun()
	{
		return m_taskRun;
	}
	
	/**
	 * Human-task kinds told apart by which element appears in the task's XML document.
	 */
	public enum TASK_TYPE { NOTIFICATION, APPROVAL };
		
	/**
	 * Returns null when there is no document or when neither element is found. The notification
	 * element is tested first, so a document containing both elements is classed as NOTIFICATION.
	 */
	private TASK_TYPE getHumanTaskType()
	{
		TASK_TYPE humanTaskType = null;
		Document beplXMLDoc		= getHumanTaskDocument();
		Element humanTaskElement = null;
		
		if ( beplXMLDoc != null ) {
			// local-name() matches the element whatever namespace prefix it carries, and "//"
			// searches the whole document rather than only the root.
			humanTaskElement = (Element)beplXMLDoc.selectSingleNode("//*[local-name()='beplNotification']");

			if ( humanTaskElement != null ) {
				//task is a notification
				humanTaskType = TASK_TYPE.NOTIFICATION;
			} else {
				humanTaskElement = (Element)beplXMLDoc.selectSingleNode("//*[local-name()='beplTask']");
				
				if (humanTaskElement != null) {
					//task is an approval task
					humanTaskType = TASK_TYPE.APPROVAL;	
				}	
			}
		}
							
		return humanTaskType;
	}
	
	/**
	 * Returns null for a base class that is not a HumanTask, for a missing "hts" parameter, for an
	 * empty value list, for an empty string or for text that fails to parse. A parse failure is
	 * only logged at debug level and is not rethrown.
	 */
	public Document getHumanTaskDocument()
	{
		Document beplXMLDoc 			= null;
		BaseClass baseClass 			= m_taskRun.task().getBaseClass();
		
		if ( baseClass instanceof HumanTask) {
			HumanTask humanTask				= (HumanTask) baseClass;
			ParameterValueArrayProp parameterProp = humanTask.getParameters();
			ParameterValue[] paramValueArr  = parameterProp.getValue();
			ParameterValue paramValue		= ObjectModelUtil.findParameter(paramValueArr, "hts");
			// The check below tests paramValue before valueItem.length, and && short-circuits, so
			// the array is only dereferenced when the parameter was found.
			ParmValueItem[] valueItem		= paramValue != null ? paramValue.getValue() : null;
			
			if (paramValue != null && valueItem.length > 0) {		
				// Only the first value item is read; any further values of the "hts" parameter are
				// ignored.
				String htsValue = ObjectModelUtil.getParameterValue(valueItem[0]);
				if (htsValue != null && htsValue.length() > 0){
					try
					{
						beplXMLDoc = DocumentHelper.parseText(htsValue);
					} 
					catch (DocumentException ex)
					{
						SDSLogger.getLogger(ASVCategory.AUDIT).debug("cannot retrieve the human task document for preview: " + ex.getMessage());	
					}
						
				}
			}
		}
		
		return beplXMLDoc;
	}
	
	/**
	 * Returns the empty string when there is no base class or no default name. Only the base
	 * class's default name is used, never anything from the run itself.
	 */
	public String buildTaskName()
	{
		BaseClass baseClass = m_taskRun.task().getBaseClass();
		String ret_value = "";
		
		// The four types listed here read the name directly. All other types go through the
		// null-checked branch below.
		if ( (baseClass instanceof BaseRSSTask) || (baseClass instanceof StoredProcedureTask) || (baseClass instanceof WebServiceTask) || (baseClass instanceof Memo) ) {
			ret_value = m_taskRun.task().getBaseClass().getDefaultName().getValue();
		} else if (baseClass != null && baseClass.getDefaultName() != null) {
			ret_value = baseClass.getDefaultName().getValue();
		}

		return ret_value;
	}
	
	/**
	 * Maps the base class type to a relative image path. The first matching instanceof wins, so
	 * branch order matters for any type that extends more than one listed class. The result is
	 * null for unmatched types, including a HumanTask whose document cannot be classified.
	 */
	public String buildTaskHeaderImage()
	{
		String ret_value 				= null;

		BaseClass baseClass				= m_taskRun.task().getBaseClass();
		if (baseClass instanceof BaseAgentDefinition) {
			ret_value = "../ags/images/tasks/action_new_agent.gif";
		} else if (baseClass instanceof Report ||
				 	baseClass instanceof ReportView ||
				 	baseClass instanceof Query ||
				 	baseClass instanceof Analysis ||
				 	baseClass instanceof InteractiveReport) {
			ret_value = "../ags/images/tasks/action_new_report.gif";
		} else if (baseClass instanceof PowerPlayReport) {
			ret_value = "../ags/images/tasks/icon_pp_report.gif";
		} else if (baseClass instanceof PowerPlay8Report ||
					 baseClass instanceof PowerPlay8ReportView) {
			ret_value = "../ags/images/tasks/icon_pp8_report.gif";
		} else if (baseClass instanceof JobDefinition) {
			ret_value = "../ags/images/tasks/action_new_job.gif";
		} else if (baseClass instanceof ImportDeployment) {
			ret_value = "../ags/images/tasks/action_new_import.gif";
		} else if (baseClass instanceof ExportDeployment) {
			ret_value = "../ags/images/tasks/action_new_export.gif";
		} else if (baseClass instanceof ContentTask) {
			ret_value = "../ags/images/tasks/action_new_content_maintenance.gif";
		} else if (baseClass instanceof StoredProcedureTask) {
			ret_value = "../ags/images/tasks/action_new_SQL_writeback.gif";
		} else if (baseClass instanceof WebServiceTask) {
			ret_value = "../ags/images/tasks/action_new_web_service.gif";
		} else if (baseClass instanceof Memo) {
			ret_value = "../ags/images/tasks/action_new_email.gif";
		} else if (baseClass instanceof BaseRSSTask) {
			ret_value = "../ags/images/menu/action_new_newsitem.gif";
		} else if (baseClass instanceof BaseDataIntegrationTask) {
			ret_value = "../ags/images/menu/action_new_metrics_maintenance.gif";
		} else if (baseClass instanceof IndexUpdateTask) {
			ret_value = "../ags/images/menu/action_new_index_update.gif";
		} else if (baseClass instanceof PlanningMacroTask) {
			ret_value = "../ags/images/menu/action_new_planning_macro.gif";
		} else if (baseClass instanceof MigrationTask) {
			ret_value = "../ags/images/menu/action_new_migration.gif";
		} else if (baseClass instanceof HumanTask && TASK_TYPE.NOTIFICATION.equals(getHumanTaskType())) {
			ret_value = "../ags/images/menu/action_notification.gif";
		} else if (baseClass instanceof HumanTask && TASK_TYPE.APPROVAL.equals(getHumanTaskType())) {
			ret_value = "../ags/images/menu/action_approval_task.gif";
		}
				
		return ret_value;
	}

	/**
	 * The precedence is: failed run, then noEvents, then configured event types. For example, a
	 * failed run passed noEvents=true still gets the failed message. The task's parent must be an
	 * AgentTask with a definition, because the cast and lookup below run before any branch, even
	 * for failed runs.
	 */
	public String  buildTaskHeaderDescription(boolean noEvents,Locale locale)
	{
		String ret_value = "";
		
		AgentTask agentTask 							= (AgentTask) m_taskRun.task().getParent();
		EventTypeEnumArrayProp eventTypes 				= agentTask.getAgentTaskDefinition().getEventTypes();
		
	
		// Depending on the task settings and result and settings of the run,
		// build and return a different description.
		if (m_taskRun.failed()) {
			ret_value = buildFailedTaskHeaderDescription(locale);
		} else if (noEvents) {
			ret_value = buildNoEventsTaskHeaderDescription(locale);
		} else if (eventTypes != null && eventTypes.getValue() != null && eventTypes.getValue().length > 0) {
			// If the task is suppressed, return a different description
			ret_value = buildTaskHeaderDescriptionExecutionRules(locale);
		} else {
			ret_value = buildTaskHeaderDescriptionNoExecutionRules(locale);
		}
	
		return ret_value;
		
	}
		
	/**
	 * The task name from buildTaskName is passed as the only message argument, so an unnamed task
	 * yields the message with an empty name.
	 */
	public String buildFailedTaskHeaderDescription(Locale locale)
	{
		return I18NUtil.getMessage(AgsI18NCode.MSG_AGS_FAILED_TASK_DESCRIPTION, new Object[]{buildTaskName()},locale);
	}
	
	/**
	 * RSS tasks get one of two messages, depending on whether the news item already exists. If
	 * that lookup throws, the exception is logged and the empty string is returned. Every other
	 * type shares one generic no-events message.
	 */
	public String buildNoEventsTaskHeaderDescription(Locale locale)
	{
		String ret_value = "";
		BaseClass baseClass = m_taskRun.task().getBaseClass();
		
		if (baseClass instanceof BaseRSSTask) {
			try {    		
				if (AgentTaskOutputStateService.newsItemExists(baseClass, m_taskRun.task().getHeaders())) {
					ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_NEWSITEM_EXISTS_NO_EVENTS_DESCRIPTION, locale);
				} else {
					ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_NEWSITEM_NO_EVENTS_DESCRIPTION, locale);
				}
			} catch (Exception e) {								
				//if we get an exception here then exclude this item
				SDSLogger.getLogger(ASVCategory.AUDIT).debug("cannot determine existence of newsitem for preview: " + e.getMessage());	
			}
		} else {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_TASK_NO_EVENTS_DESCRIPTION, locale);
		}
		
		return ret_value;
	}
	
	/**
	 * Each message receives the suppression text as its first argument. For SQL and web-service
	 * tasks with prompts, the run count from maxNumberOfParameters is the second argument. Types
	 * with no branch, such as HumanTask, return the empty string.
	 */
	public String buildTaskHeaderDescriptionExecutionRules(Locale locale)
	{
		String ret_value = "";
		boolean prompts 				= taskRunHasPrompts();
		// This is computed before the type dispatch, so its cast of the parent's base class to
		// AgentTaskDefinition runs for every type, including unmatched ones.
		String taskSuppressionDescription = buildTaskSuppressionDescription(locale);
		BaseClass baseClass 			= m_taskRun.task().getBaseClass();
		
		if (baseClass instanceof BaseAgentDefinition) {
			if (prompts) {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_AGENT_PROMPTS_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
			} else {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_AGENT_NO_PROMPTS_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
			}
		} else if (baseClass instanceof Report ||
				 	baseClass instanceof ReportView ||
				 	baseClass instanceof Query ||
				 	baseClass instanceof Analysis ||
				 	baseClass instanceof InteractiveReport) {
			if (prompts) {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_REPORT_PROMPTS_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
			} else {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_REPORT_NO_PROMPTS_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);		
			}	
		} else if (baseClass instanceof JobDefinition) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_JOB_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
		} else if (baseClass instanceof ImportDeployment) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_IMPORT_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
		} else if (baseClass instanceof ExportDeployment) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_EXPORT_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
		} else if (baseClass instanceof ContentTask) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_CONTENT_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
		} else if (baseClass instanceof StoredProcedureTask) {
			// Example: if the run's parameters carried 3 and 5 values, no_of_runs is 5. It is only
			// used in the prompts message; the no-prompts message ignores it.
			int no_of_runs = maxNumberOfParameters();
			if (prompts) {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_SQL_PROMPTS_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription, new Integer(no_of_runs)},locale);
			} else {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_SQL_NO_PROMPTS_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
			}
		} else if (baseClass instanceof WebServiceTask) {
			int no_of_runs = maxNumberOfParameters();
			if (prompts) {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_WEBSERVICE_PROMPTS_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription, new Integer(no_of_runs)},locale);
			} else {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_WEBSERVICE_NO_PROMPTS_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
			}
		} else if (baseClass instanceof IndexUpdateTask) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_INDEX_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
		} else if (baseClass instanceof Memo) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_MEMO_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
		} else if (baseClass instanceof BaseRSSTask) {
			// If the existence check throws, the method returns the empty string, so neither the
			// news-item text nor the suppression text appears.
			try {    		
				if (AgentTaskOutputStateService.newsItemExists(baseClass, m_taskRun.task().getHeaders())) {
					ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_NEWSITEM_EXISTS_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
				} else {
					ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_NEWSITEM_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
				}
			} catch (Exception e) {								
				//if we get an exception here then exclude this item
				SDSLogger.getLogger(ASVCategory.AUDIT).debug("cannot determine existence of newsitem for preview: " + e.getMessage());	
			}
		} else if (baseClass instanceof BaseDataIntegrationTask) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_METRIC_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
		} else if (baseClass instanceof PlanningMacroTask) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_PLANNING_MACRO_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
		} else if (baseClass instanceof MigrationTask) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_MIGRATION_DESCRIPTION_EXECUTION_RULES, new Object[]{taskSuppressionDescription},locale);
		}
		
		return ret_value;
	}

	/**
	 * Uses the same type dispatch as the rules variant but without suppression text, and then may
	 * append a run-on-failure note.
	 */
	public String buildTaskHeaderDescriptionNoExecutionRules(Locale locale)
	{
		String ret_value = "";
		boolean prompts = taskRunHasPrompts();
		BaseClass baseClass = m_taskRun.task().getBaseClass();
		
		if (baseClass instanceof BaseAgentDefinition) {
			if (prompts) {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_AGENT_PROMPTS_DESCRIPTION,locale);
			} else {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_AGENT_NO_PROMPTS_DESCRIPTION,locale);
			}
		} else if (baseClass instanceof Report ||
				 	baseClass instanceof ReportView ||
				 	baseClass instanceof Query ||
				 	baseClass instanceof Analysis ||
				 	baseClass instanceof InteractiveReport) {
			if (prompts) {				
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_REPORT_PROMPTS_DESCRIPTION, locale);
			} else {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_REPORT_NO_PROMPTS_DESCRIPTION, locale);
			}			
		} else if (baseClass instanceof JobDefinition) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_JOB_DESCRIPTION,locale);
		} else if (baseClass instanceof ImportDeployment) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_IMPORT_DESCRIPTION,locale);
		} else if (baseClass instanceof ExportDeployment) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_EXPORT_DESCRIPTION,locale);
		}	else if (baseClass instanceof ContentTask) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_CONTENT_DESCRIPTION,locale);
		} else if (baseClass instanceof IndexUpdateTask) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_INDEX_DESCRIPTION,locale);
		} else if (baseClass instanceof StoredProcedureTask) {
			int no_of_runs = maxNumberOfParameters();
			if (prompts) {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_SQL_PROMPTS_DESCRIPTION, new Object[]{new Integer(no_of_runs)},locale);
			} else {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_SQL_NO_PROMPTS_DESCRIPTION, locale);
			}
		} else if (baseClass instanceof WebServiceTask) {
			int no_of_runs = maxNumberOfParameters();
			if (prompts) {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_WEBSERVICE_PROMPTS_DESCRIPTION, new Object[]{new Integer(no_of_runs)},locale);
			} else {
				ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_WEBSERVICE_NO_PROMPTS_DESCRIPTION, locale);
			}
		} else if (baseClass instanceof Memo) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_MEMO_DESCRIPTION,locale);
		} else if (baseClass instanceof BaseRSSTask) {
			try {    		
				if (AgentTaskOutputStateService.newsItemExists(baseClass, m_taskRun.task().getHeaders())) {
					ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_NEWSITEM_EXISTS_DESCRIPTION,locale);
				} else {
					ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_NEWSITEM_DESCRIPTION,locale);
				}
			} catch (Exception e) {								
				//if we get an exception here then exclude this item
				SDSLogger.getLogger(ASVCategory.AUDIT).debug("cannot determine existence of newsitem for preview: " + e.getMessage());	
			}
		} else if (baseClass instanceof BaseDataIntegrationTask) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_METRIC_DESCRIPTION,locale);
		} else if (baseClass instanceof PlanningMacroTask) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_PLANNING_MACRO_DESCRIPTION,locale);
		} else if (baseClass instanceof MigrationTask) {
			ret_value = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_MIGRATION_DESCRIPTION,locale);
		}
		
		// The instanceof test here means a parent that is not an AgentTask simply skips the note,
		// whereas buildTaskHeaderDescription casts without checking.
		if(m_taskRun.task().getParent() instanceof AgentTask) {
			AgentTask taskStep = (AgentTask)m_taskRun.task().getParent();
			if (RunConditionEnum.runOnFailure.equals(taskStep.getTaskRunCondition())){
				// add a message notifying that the task was set to "run on failure" only
				ret_value += " " + I18NUtil.getMessage(AgsI18NCode.MSG_AGS_FAILED_DESCRIPTION, locale);
			}
		}
		
		return ret_value;
	}
		
	// get the maximum number of parameters the task was run with
	public int maxNumberOfParameters()
	{
		// Scans every run-info entry and every parameter, keeping the largest value count.
		// Example: one entry with parameters of 2 and 4 values and another with 3 values gives 4.
		// The result is 0 when there is no run info or no parameters.
		int totalRowsCount = 0;
		
		if (m_taskRun.runInfo() != null) {
			for (int i=0; i < m_taskRun.runInfo().length; i++) {
				ParameterValue[] parameters = m_taskRun.runInfo()[i].parameters();
				if (parameters != null) {					
					for (int j=0; j < parameters.length; j++) {
						int length = parameters[j].getValue().length;
						if (length > totalRowsCount) {
							totalRowsCount = length;
						}
					}
				}
			}
		}
		
		return totalRowsCount;
	}
	
	// builds out the remaining part of the task description if there are some
	// additional task suppression rules
	public String buildTaskSuppressionDescription(Locale locale)
	{
		// Requires the task parent's base class to be an AgentTaskDefinition; the cast throws
		// otherwise.
		AgentTaskDefinition agentTaskDefinition = (AgentTaskDefinition)m_taskRun.task().getParent().getBaseClass();
		// With no event types and no filter item name, the result stays the empty string.
		StringBuffer ret_value = new StringBuffer("");
		
		if (agentTaskDefinition.getEventTypes() != null) {
			EventTypeEnum[] eventTypes = agentTaskDefinition.getEventTypes().getValue();
			
			if (eventTypes != null) {				
				// We allow more than one value at a time, unless this array contains 
				// both changed and unchanged filter values. Then we keep only one of those.
				ArrayList processedEventTypes = new ArrayList();
				// Records whether a CHANGED or UNCHANGED entry has already been kept. Only the
				// first of either is kept, so [NEW, CHANGED, UNCHANGED] becomes [NEW, CHANGED].
				// Both values map to the same ongoing-events message, so this keeps that message
				// from appearing twice.
				boolean ongoingSeenBefore = false;
				for (int i=0; i < eventTypes.length; i++) {
					EventTypeEnum type = eventTypes[i];
					// The entries are compared with ResultSetFilterEnum by their string values,
					// because the two are different enum types.
					if (!type.getValue().equals(ResultSetFilterEnum.CHANGED.getValue()) &&
					    !type.getValue().equals(ResultSetFilterEnum.UNCHANGED.getValue())) {
						processedEventTypes.add(type);
					}
					else if (!ongoingSeenBefore) {
						processedEventTypes.add(type);
						ongoingSeenBefore = true;
					}
				}			
				
				for (int i=0,isz=processedEventTypes.size();i<isz;i++) {
					String suppressionMessage = null;
					EventTypeEnum type = (EventTypeEnum)processedEventTypes.get(i);
					
					// NEW, DELETED, CHANGED, UNCHANGED and NIL each have a message. CHANGED and
					// UNCHANGED deliberately share the ongoing-events wording.
					if (type.getValue().equals(ResultSetFilterEnum.NEW.getValue())) {
						suppressionMessage = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_PREVIEW_NEW_EVENTS, locale);
					} else if (type.getValue().equals(ResultSetFilterEnum.DELETED.getValue())) {
						suppressionMessage = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_PREVIEW_CEASED_EVENTS, locale);
					} else if (type.getValue().equals(ResultSetFilterEnum.CHANGED.getValue())) {
						suppressionMessage = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_PREVIEW_ONGOING_EVENTS, locale);
					} else if (type.getValue().equals(ResultSetFilterEnum.UNCHANGED.getValue())) {
						suppressionMessage = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_PREVIEW_ONGOING_EVENTS, locale);
					} else if (type.getValue().equals(ResultSetFilterEnum.NIL.getValue())) {
						suppressionMessage = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_PREVIEW_NO_EVENTS, locale);
					}
					
					ret_value.append(suppressionMessage);
					// The separator and a space go between entries but not after the last one.
					// Three kept entries give "A", separator, "B", separator, "C".
					if (i < isz -1) {
						ret_value.append(I18NUtil.getMessage(AgsI18NCode.MSG_AGS_PREVIEW_LIST_SEPARATOR, locale) + " ");
					}

				}			
			}		
			
		}       
		
		// The filter clause is always preceded by a separator. When no event messages were
		// written, the result therefore starts with the separator.
		MetadataModelItemNameProp filterProp = agentTaskDefinition.getFilterDataItemName();
		if(filterProp != null && filterProp.getValue() != null) {
			String filter = filterProp.getValue().get_value();
			if(filter != null && filter.length() > 0) {
				ret_value.append(I18NUtil.getMessage(AgsI18NCode.MSG_AGS_PREVIEW_LIST_SEPARATOR, locale) + " ");
				// The filter item name is the single message argument, and a trailing space
				// follows. Example: NEW plus filter "Region" gives the new-events message, the
				// separator and a space, then the filter message naming "Region".
				ret_value.append(I18NUtil.getMessage(AgsI18NCode.MSG_AGS_PREVIEW_TASK_LEVEL_FILTER,new Object[]{filter}, locale) + " ");
			}
		}

		return ret_value.toString();
	}
	
	/**
	 * Only the first run-info entry is inspected. Any parameter there counts as a prompt, however
	 * many values it holds. The result is false when there is no run info or when the first entry
	 * has no parameters.
	 */
	public boolean taskRunHasPrompts()
	{
		boolean prompts 			= false;
		
		if(m_taskRun.runInfo() != null && m_taskRun.runInfo().length > 0)
		{
			TaskRunInfo taskRunInfo = m_taskRun.runInfo()[0];
			ParameterValue[] parameters = taskRunInfo.parameters();
			if(parameters != null && parameters.length > 0)
			{
				prompts = true;
			}
		}
		
		return prompts;
	}
	
}
