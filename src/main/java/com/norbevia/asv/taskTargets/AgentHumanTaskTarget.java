/*
 * Carries a human-task step through validation, preview and run. A HumanTaskBuilder parses the
 * task's parameters, and the step's result set is split into partitions by people, subject and
 * priority topics. Each partition yields a TaskRunInfo of resolved options and the builder's
 * parameters for that partition. Failures met while building runs are stored in the same list as
 * the TaskRunInfo objects and rethrown by the loops that read it. The parsed task type is cached
 * in a field shared by every entry point.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.IAGSWSDLConstants;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.ResolveOptionsUtil;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.actions.QueueBurstAgentAction;
import com.norbevia.asv.i18n.AgsI18NCode;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetIgnoreIllegalTopics;
import com.norbevia.asv.resultset.ResultSetNoEvents;
import com.norbevia.asv.resultset.ResultSetPartition;
import com.norbevia.asv.resultset.ResultSetPartitionIterator;
import com.norbevia.asv.resultset.ResultSetSinglePartition;
import com.norbevia.asv.resultset.ResultSetTopicPartition;
import com.norbevia.asv.taskTargets.humanTask.HumanTaskBuilder;
import com.norbevia.asv.taskTargets.humanTask.HumanTaskRunnable;
import com.norbevia.asv.xhtml.descriptors.TaskRunDescriptor;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.HumanTask;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SetTaskStateCmdSpec;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class AgentHumanTaskTarget extends BaseAgentTaskTarget implements
		IAGSWSDLConstants {
	/**
	 * Holds the type from the last builder parse by validate, preview, run or getTaskType, and
	 * stays null until one of them parses.
	 */
	private TaskRunDescriptor.TASK_TYPE taskType;

	AgentHumanTaskTarget() {
		super((HumanTask) null, (BaseStepObject) null, (JobBiBusHeaders) null);
	}

	public AgentHumanTaskTarget(HumanTask task, BaseStepObject jobStep,
			JobBiBusHeaders biBusHeaders) {
		super(task, jobStep, biBusHeaders);
	}

	private HumanTask getBaseHumanTask() {
		return (HumanTask) getBaseClass();
	}

	@Override
	public ParameterValue[] getParameters() {
		// Returns the wrapped array of parameter values, or null when the human task has no
		// parameters element.
		return (getBaseHumanTask().getParameters() != null) ? getBaseHumanTask()
				.getParameters().getValue()
				: null;
	}

	@Override
	public Option[] getOptions() {
		return (getBaseHumanTask().getOptions() != null) ? getBaseHumanTask()
				.getOptions().getValue() : null;
	}

	@Override
	public void validate(ValidationResultHandler validateResult)
			throws AgentServiceException {
		// A cancelled step stops here with status CANCELLED and adds no validation messages.
		if (isCancelled()) {
			setStatus(EventStatus.CANCELLED);
			return;
		}
		// The last builder argument is true here and in preview, while run and getTaskType pass
		// false.
		HumanTaskBuilder tb = new HumanTaskBuilder(getParameters(),
				getHeaders(), getParent(), getStoreID(), true);

		tb.parse();
		taskType = tb.getType();

		// Partitions are built without ignoring illegal topics, unlike preview and runBurst, which
		// pass true.
		ResultSetTopicPartition topicPartition = buildResultSetTopicPartition(
				tb, false);

		// Any exception caught while building ends the list, after the TaskRunInfo items built
		// before it.
		ArrayList<Object> multipleTaskRuns = buildMultipleTaskRuns(tb,
				topicPartition);
		Iterator<Object> iter = multipleTaskRuns.iterator();

		// if specified sequencing and there are multiple recipients
		if ("parallel".equals(this.getBaseAgent()
				.getSequencing()) && tb.getTaskCount() > 1) {
			validateResult.addValidationMessage(new I18NMessage(
					AsvI18NCode.MSG_ASV_INVALID_SEQUENCING, new Object[] {},
					SeverityEnum.error));
		}

		while (iter.hasNext()) {
			try {
				Object item = iter.next();
				// A stored failure is rethrown so the catch blocks below record it. A
				// LocalizableException becomes a warning with its own code and params, and any
				// other throwable becomes an error carrying its localized message.
				if (item instanceof Exception) {
					throw (Exception) item;
				} else if (item instanceof TaskRunInfo) {
					TaskRunInfo taskRunInfo = (TaskRunInfo) item;
					// Each run is checked by a fresh HumanTaskRunnable given that partition's
					// submit options and parameters, and its messages go into the same handler.
					HumanTaskRunnable humanTask = new HumanTaskRunnable(
							(HumanTask) getBaseClass(), null, getHeaders());
					humanTask.setSubmitOptions(taskRunInfo.options());
					humanTask.setSubmitParameters(taskRunInfo.parameters());
					humanTask.validate(validateResult);
				}
			} catch (LocalizableException e) {
				validateResult.addValidationMessage(new I18NMessage(e
						.getI18NCode(), e.getParams(), SeverityEnum.warn));
			} catch (Throwable t) {
				validateResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_VALIDATION_FAIL , new Object[] {t.getLocalizedMessage()}, SeverityEnum.error));
			}
		} // end while(iter.hasNext())
	}

	@Override
	public void preview(PreviewResultHandler previewResult)
			throws AgentServiceException {

		// Cancellation is checked before any parsing, so a cancelled step adds no TaskRun to the
		// preview.
		if (isCancelled()) {
			setStatus(EventStatus.CANCELLED);
			return;
		}
		HumanTaskBuilder tb = new HumanTaskBuilder(getParameters(),
				getHeaders(), getParent(), getStoreID(), true);

		tb.parse();
		taskType = tb.getType();

		// Illegal topics are ignored here, because the result set is wrapped in
		// ResultSetIgnoreIllegalTopics before partitioning.
		ResultSetTopicPartition finalPartition = buildResultSetTopicPartition(
				tb, true);

		ArrayList<Object> multipleTaskRuns = buildMultipleTaskRuns(tb,
				finalPartition);

		ArrayList<TaskRunInfo> taskRuns = new ArrayList<TaskRunInfo>();

		Iterator<Object> taskBuilds = multipleTaskRuns.iterator();
		while (taskBuilds.hasNext()) {
			try {
				Object obj = taskBuilds.next();
				// Any stored failure aborts the whole preview. The catch blocks add a TaskRun
				// built with the flag true, set status FAILED and throw, reusing an
				// AgentServiceException or wrapping any other LocalizableException.
				if (obj instanceof Exception) {
					throw (Exception) obj;
				}
				if (obj instanceof TaskRunInfo) {
					TaskRunInfo taskRun = (TaskRunInfo) obj;
					taskRuns.add(taskRun);
				}
			} catch (LocalizableException e) {
				previewResult.addTaskRun(new TaskRun(this, true));
				setStatus(EventStatus.FAILED);
				AgentServiceException ase = (e instanceof AgentServiceException) ? (AgentServiceException) e
						: new AgentServiceException(e);
				throw ase;
			} catch (Throwable t) {
				previewResult.addTaskRun(new TaskRun(this, true));
				setStatus(EventStatus.FAILED);
				// For example, an IllegalStateException with message "x" gives the text
				// "[java.lang.IllegalStateException] x" for the general-error message.
				String extInfo = "[" + t.getClass().getName() + "] "
						+ t.getLocalizedMessage();
				throw new AgentServiceException(
						com.norbevia.asv.i18n.AsvI18NCode.MSG_ASV_GENERAL_ERROR,
						new Object[] { extInfo }, t);
			}
		}
		// This is reached only when no item was an exception, and all runs go into a single
		// TaskRun for this target; the array is empty if no partition came out.
		previewResult.addTaskRun(new TaskRun(this, taskRuns
				.toArray(new TaskRunInfo[0])));
	}

	/**
	 * 
	 * First call gets TaskRunInfo with TSE Variables Second cal runs the single
	 * instance
	 * 
	 * * if 'people' are not bursted add a tseCmd to build the Report Variables
	 * then run it.
	 */
	@Override
	public void run(AgentAction action) throws AgentServiceException {
		if (isCancelled()) {
			setStatus(EventStatus.CANCELLED);
			return;
		}
		// Builder is created before the flag is read, so the cached task type is set on both
		// paths.
		HumanTaskBuilder tb = new HumanTaskBuilder(getParameters(),
				getHeaders(), getParent(), getStoreID(), false);
		tb.parse();
		taskType = tb.getType();

		// When the action's BURST_FLAG property is true, runOneRow submits one run. When it is
		// absent or false, runBurst queues agent tasks per partition. A non-Boolean value here
		// would throw ClassCastException.
		Boolean bursting = (Boolean) action
				.getProperty("BURST_FLAG");

		if (null != bursting && bursting.booleanValue()) {
			runOneRow(action, tb);
		} else {
			runBurst(action, tb);
		}
	}

	private void runBurst(AgentAction action, HumanTaskBuilder tb)
			throws AgentServiceException {
		// Nothing is submitted directly here: the partitions, with illegal topics ignored, are
		// handed to QueueBurstAgentAction, which queues agent tasks from them.
		ResultSetTopicPartition topicPartition = buildResultSetTopicPartition(
				tb, true);

		QueueBurstAgentAction qba = new QueueBurstAgentAction(action, this);
		qba.queueAgentTasks(topicPartition);
	}

	private void runOneRow(AgentAction action, HumanTaskBuilder tb)
			throws AgentServiceException {
		ArrayList<Object> taskRuns = buildSingleTaskRunFromPartition(tb);
		// Command specs are added even if building the run failed, since that stored failure is
		// only rethrown in the loop below.
		addTSECommandSpecs(tb);
		Iterator<Object> iter = taskRuns.iterator();
		while (iter.hasNext()) {
			try {
				Object obj = iter.next();
				if (obj instanceof Exception) {
					throw (Exception) obj;
				}
				if (obj instanceof TaskRunInfo) {
					TaskRunInfo taskRun = (TaskRunInfo) obj;
					// Each run goes to the monitor service at this target's search path with its
					// resolved parameters and options.
					action.runAgentTaskTarget(Client.ServiceEnum.MONITOR_SERVICE,
							getSearchPath(), taskRun.parameters(), taskRun
									.options());
				}
			} catch (LocalizableException e) {
				// Same error mapping as preview, except that no TaskRun is recorded.
				setStatus(EventStatus.FAILED);
				AgentServiceException ase = (e instanceof AgentServiceException) ? (AgentServiceException) e
						: new AgentServiceException(e);
				throw ase;
			} catch (Throwable t) {
				setStatus(EventStatus.FAILED);
				String extInfo = "[" + t.getClass().getName() + "] "
						+ t.getLocalizedMessage();
				throw new AgentServiceException(
						com.norbevia.asv.i18n.AsvI18NCode.MSG_ASV_GENERAL_ERROR,
						new Object[] { extInfo }, t);
			}
		}
	}

	/**
	 * The result is decided only by whether the step's result set is already a ResultSetPartition
	 * (false) or not (true).
	 */
	private boolean isBursting(HumanTaskBuilder tb) throws AgentServiceException {
		ResultSet resultSet = this.getResultSet();
		if (resultSet instanceof ResultSetPartition)
			return false;
		else {

			return true;
		}
	}

	@Override
	protected BaseParameter[] getTargetParametersImpl(
			ParameterValue[] connectionParameters) throws AgentServiceException {
		return getHumanTaskParameters(getBaseHumanTask());
	}

	/**
	 * Returns an empty array whatever task is passed, so this target reports no target parameters
	 * of its own.
	 */
	static BaseParameter[] getHumanTaskParameters(HumanTask wtask)
			throws AgentServiceException {
		return new BaseParameter[0];
	}

	/**
	 * Always returns a list with exactly one element: the TaskRunInfo, or the Throwable caught
	 * while building it.
	 */
	private ArrayList<Object> buildSingleTaskRunFromPartition(HumanTaskBuilder tb)
			throws AgentServiceException {
		ArrayList<Object> taskRuns = new ArrayList<Object>();
		try {

			ResultSet resultSet = this.getResultSet();
			if (!(resultSet instanceof ResultSetPartition)) {
				ResultSetPartitionIterator rsSinglePartition = new ResultSetSinglePartition(
						resultSet);
				// next must be called before partition returns the first partition of the wrapped
				// result set.
				rsSinglePartition.next();
				resultSet = rsSinglePartition.partition();
			}

			tb.setPartition((ResultSetPartition) resultSet);
			ParameterValue[] parameters = tb.getParameters();
			Option[] options = ResolveOptionsUtil.resolveOptions(this);
			taskRuns.add(new TaskRunInfo(options, parameters));

		} catch (Throwable t) {
			taskRuns.add(t);
		}
		return taskRuns;
	}

	/**
	 * Walks the topic partitions in order and points the builder at each one before reading its
	 * parameters. A null iterator gives an empty list. The first Exception stops the walk and is
	 * appended after the runs already built, while Errors are not caught and propagate.
	 */
	private ArrayList<Object> buildMultipleTaskRuns(HumanTaskBuilder tb,
			ResultSetTopicPartition finalPartition) {
		ArrayList<Object> taskRuns = new ArrayList<Object>();
		try {
			while (null != finalPartition && finalPartition.hasNext()) {
				finalPartition.next();
				ResultSetPartition resultSetPartition = finalPartition
						.partition();

				tb.setPartition(resultSetPartition);
				ParameterValue[] parameters = tb.getParameters();
				Option[] options = ResolveOptionsUtil.resolveOptions(this);
				taskRuns.add(new TaskRunInfo(options, parameters));
			}
		} catch (Exception e) {
			taskRuns.add(e);
		}
		return taskRuns;
	}

	private void addTSECommandSpecs(HumanTaskBuilder tb) {
		// Report-variable commands are added only when there is at least one and no
		// save-report-path command exists for the task ID. A SetTaskStateCmdSpec for the parent
		// task ID is added whenever the agent has one.
		CmdSpec[] cmdSpec = tb.getReportVariables();
		if (cmdSpec.length > 0
				&& !SaveReportPathCmdExistsForTaskID())
			addTseCommands(tb.getReportVariables());

		if (this.getBaseAgent().parentTaskIDExists()) {
			addTseCommands(new CmdSpec[] { new SetTaskStateCmdSpec(
					this.getBaseAgent().getParentTaskID()) });
		}
	}

	private ResultSetTopicPartition buildResultSetTopicPartition(
			HumanTaskBuilder tb, boolean ignoreIllegalTopics) throws AgentServiceException {
		ResultSet rs = this.getResultSet();
		
		// An empty result set is replaced by ResultSetNoEvents, carrying a no-data message
		// localized to the user's content locale.
		if (rs.isEmpty()) {
			// substitute a localized no-data value for an empty result set
			Locale locale = LocaleUtil.getLocale(getHeaders().getUserPreferenceContentLocale());
			String i18n = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_NO_DATA, null, LocaleUtil.createContentLocale(locale.toString()));
			rs = ResultSetNoEvents.getResultSet(rs, locale, i18n);
		}
		
		if (ignoreIllegalTopics) {
			rs = new ResultSetIgnoreIllegalTopics(rs);
		}
		
		// This starts a chain: one-row partitions are grouped by user topics, then subject topics,
		// then priority topics. Each stage wraps the previous iterator and reads topic values from
		// rs.
		ResultSetPartitionIterator resultSetOneRowPartitions = new ResultSetSinglePartition(rs);

		// first pass filter by the people topic
		String userTopics = tb.getUserTopics();
		ResultSetPartitionIterator resultSetTopicPartition = new ResultSetTopicPartition(
				resultSetOneRowPartitions, rs, userTopics);

		// next, filter the subj topic
		String subjectTopics = tb.getSubjectTopics();
		ResultSetPartitionIterator resultSetSubjectTopicPartition = new ResultSetTopicPartition(
				resultSetTopicPartition, rs, subjectTopics);

		// next, filter the priority topic
		String priorityTopics = tb.getPriorityTopics();
		ResultSetPartitionIterator resultSetPriorityTopicPartition = new ResultSetTopicPartition(
				resultSetSubjectTopicPartition, rs, priorityTopics);

		ResultSetTopicPartition finalPartition = (ResultSetTopicPartition) resultSetPriorityTopicPartition;
		return finalPartition;
	}

	/**
	 * Always returns the error level.
	 */
	@Override
	public SeverityEnum getMaximumValidationSeverity() {
		return SeverityEnum.error;
	}

	@Override
	public void onStepFailed(AgentAction action) throws AgentServiceException {
		// For approval tasks the action's current agent task iterator is advanced to its end,
		// leaving no further items in it for this action.
		if (getTaskType() == TaskRunDescriptor.TASK_TYPE.APPROVAL) {
			while (action.getCurrentAgentTaskIterator().hasNext()) {
				action.getCurrentAgentTaskIterator().next();
			}
		}
	}

	public TaskRunDescriptor.TASK_TYPE getTaskType() throws AgentServiceException {

		// Parses lazily only when no earlier call has set the type, and later calls return the
		// cached value.
		if (taskType == null) {
			HumanTaskBuilder tb = new HumanTaskBuilder(getParameters(),
					getHeaders(), getParent(), getStoreID(), false);
			tb.parse();
			taskType = tb.getType();
		}

		return taskType;
	}

}
