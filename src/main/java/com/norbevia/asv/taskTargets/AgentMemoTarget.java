/*
 * Turns a memo task into one or more delivery runs. buildTaskRuns feeds the memo's options to a
 * ResultSetDeliveryOptionsBuilder and splits the result set by recipients and then by subject,
 * giving one TaskRunInfo per partition. Each TaskRunInfo carries the submit options merged with
 * that partition's delivery options. If a partition fails to build, its exception goes into the
 * same list instead of being thrown. run, validate and preview share this pipeline and differ only
 * in how they handle each entry: run executes it, validate checks it with the delivery service,
 * and preview collects entries into one TaskRun.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.i18n.AgsI18NCode;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetFilterEnum;
import com.norbevia.asv.resultset.ResultSetIgnoreIllegalTopics;
import com.norbevia.asv.resultset.ResultSetNoEvents;
import com.norbevia.asv.resultset.ResultSetPartition;
import com.norbevia.asv.resultset.ResultSetSinglePartition;
import com.norbevia.asv.resultset.ResultSetTopicPartition;
import com.norbevia.asv.taskTargets.memo.ResultSetDeliveryOptionsBuilder;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.EventTypeEnum;
import com.norbevia.developer.schemas.bibus._3.Memo;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.DeliveryServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.run.commands.AddHistoryParametersCmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.util.I18NMessageUtil;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Agent task target backed by a Memo; getBaseMemo casts the base class to Memo for every parameter
 * and option lookup.
 */
public class AgentMemoTarget extends BaseAgentTaskTarget
{
    private String[] reportVariables;

    /**
     * @param m The memo instance behind this task
     * @param jsmStep The agent step for this task
     * @param headers The BiBusHeaders
     */
    public AgentMemoTarget(Memo m, BaseStepObject jsmStep, JobBiBusHeaders headers)
    {
        super(m, jsmStep, headers);
    }

    /**
     * Get the task specific BaseClass
     *
     * @return The BaseClass
     */
    private Memo getBaseMemo()
    {
        return (Memo)getBaseClass();
    }

    /*
     * (non-Javadoc)
     * @see com.norbevia.asv.BaseAgentTaskTarget#getParameters()
     */
    @Override public ParameterValue[] getParameters()
    {
        // Returns null, not an empty array, when the memo has no parameters wrapper, so callers
        // must handle null.
        return (getBaseMemo().getParameters() != null)? getBaseMemo().getParameters().getValue() : null;
    }

    /*
     * (non-Javadoc)
     * @see com.norbevia.asv.BaseAgentTaskTarget#getOptions()
     */
    @Override public Option[] getOptions()
    {
        // Returns null when the memo has no options wrapper; the builders, AttachmentValidator and
        // isAttached all read this same array.
        return (getBaseMemo().getOptions() != null)? getBaseMemo().getOptions().getValue() : null;
    }

    public String[] getReportVariables()
    {
        return reportVariables;
    }

    //	task level event
    /*
     * (non-Javadoc)
     * @see com.norbevia.asv.BaseAgentTaskTarget#getFilter(com.norbevia.developer.schemas.bibus._3.EventTypeEnum)
     */
    @Override public ResultSetFilterEnum[] getFilter(EventTypeEnum[] eventType)
    {
        ResultSetFilterEnum[] resultSetFilterEnum = new ResultSetFilterEnum[0];
        // Each given event type maps to exactly one filter through its value, so the output keeps
        // the input's length and order; for example, two event types give two filters. A null
        // array falls back to the base class's filter instead.
        if(eventType != null)
        {
            ArrayList<ResultSetFilterEnum> temp = new ArrayList<ResultSetFilterEnum>();

            for(int q=0;q<eventType.length;q++)
            {
                ResultSetFilterEnum e = ResultSetFilterEnum.getFilterEnum(eventType[q].getValue());
                temp.add(e);
            }
            resultSetFilterEnum = temp.toArray(new ResultSetFilterEnum[]{});
        }
        else
        {
            resultSetFilterEnum = super.getFilter(eventType);
        }

        return resultSetFilterEnum;

    }

    /*
     * (non-Javadoc)
     * @see com.norbevia.asv.BaseAgentTaskTarget#run(com.norbevia.asv.actions.AgentAction)
     */
    @Override public void run(AgentAction agentAction) throws AgentServiceException
    {
        // A cancelled task only records CANCELLED; no builder, result set or run is created.
        if (isCancelled())
        {
            setStatus(EventStatus.CANCELLED);
            return;
        }
        // The last constructor argument is true here, while validate and preview pass false.
        ResultSetDeliveryOptionsBuilder builder = new ResultSetDeliveryOptionsBuilder(
                this.getOptions(), null, this.getHeaders(), getParent(),
                this.getStoreID(), true);
        // With legalsOnly true, illegal topics are dropped before partitioning. An empty result
        // set is first replaced by a no-events set, so one default run still happens.
        ResultSet rs = buildResultSet(this.getResultSet(), true);
        // The list holds one entry per recipient/subject partition, either a TaskRunInfo or the
        // Exception raised while building it.
        ArrayList<Object> taskRuns = buildTaskRuns(builder, rs);
        Iterator<Object> i = taskRuns.iterator();
        TaskRunInfo taskRun;
        while (i.hasNext())
        {
            try
            {
                Object o = i.next();

                // A stored build failure is rethrown so it reaches the catch blocks below. This
                // stops the loop at the first failed partition, after earlier partitions have
                // already been run.
                if (o instanceof Exception)
                    throw (Exception) o;

                if (o instanceof TaskRunInfo)
                {
                    taskRun = (TaskRunInfo)o;
                    // Each partition is sent to the monitor service separately, under this
                    // target's search path, with its own parameters and merged options.
                    agentAction.runAgentTaskTarget(
                            Client.ServiceEnum.MONITOR_SERVICE,
                            this.getSearchPath(), taskRun.parameters(),
                            taskRun.options());
                }
            } catch (LocalizableException e) {
                // Status becomes FAILED before rethrowing. A localizable failure keeps its own
                // code: an AgentServiceException is rethrown as is, and any other is wrapped.
                setStatus(EventStatus.FAILED);
                AgentServiceException ase = (e instanceof AgentServiceException) ? (AgentServiceException)e : new AgentServiceException(e);
                throw ase;
            } catch (Throwable e) {
                setStatus(EventStatus.FAILED);
                /*
                 * Include the class name
                 */
                String msg = "[" + e.getClass().getName() + "] " + e.getLocalizedMessage();
                throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{msg}, e);
            }
        }
    }

    /**
     * @param validateResult The task validation result handler
     * @throws AgentServiceException If the exception is not recoverable
     */
    @Override public void validate(ValidationResultHandler validateResult) throws AgentServiceException
    {
        if (isCancelled())
        {
            setStatus(EventStatus.CANCELLED);
            return;
        }

        ResultSetDeliveryOptionsBuilder builder = new ResultSetDeliveryOptionsBuilder(this.getOptions(),
                null, this.getHeaders(), getParent(), this.getStoreID(), false);
        // legalsOnly is false here, so illegal topics stay in and their partitions are validated
        // too.
        ResultSet rs = buildResultSet(this.getResultSet(), false);
        ArrayList<Object> taskRuns = buildTaskRuns(builder, rs);
        Iterator<Object> i = taskRuns.iterator();
        TaskRunInfo taskRun;
        boolean attachmentsChecked = false;
        while (i.hasNext())
        {
            // The client is declared inside the loop so the finally block closes only the client
            // opened for this partition.
            DeliveryServiceClientPort dscp = null;
            try
            {
                Object o = i.next();

                // Unlike run, a failure here does not stop validation: it becomes a validation
                // message and the loop continues with the next partition.
                if (o instanceof Exception)
                    throw (Exception) o;

                if (o instanceof TaskRunInfo)
                {
                    taskRun = (TaskRunInfo)o;
                    dscp = Client.instance().getDeliveryServiceClient(getHeaders());
                    // Only the partition's merged options are validated, with an empty parameter
                    // array.
                    AsynchReply reply = dscp.validateSpecification(null, new ParameterValue[0], taskRun.options());

                    // This check uses the memo options, not the partition, so its messages are
                    // added only once.
                    if (!attachmentsChecked)
                    {
                        attachmentsChecked = true;
                        AttachmentValidator attachValidator = new AttachmentValidator(this, this.getOptions());
                        I18NMessage[] invalidMessages = attachValidator.validate();
                        if (invalidMessages.length > 0)
                        {
                            validateResult.addValidationMessages(invalidMessages);
                        }
                    }

                    AsynchDetail[] details = reply.getDetails();
                    // Every detail in the asynchronous reply becomes a message under the
                    // delivery-service validation code, added after any attachment messages.
                    validateResult.addValidationMessages(I18NMessageUtil.getMessages(details, AsvI18NCode.MSG_ASV_DS_VALIDATION_ERRORS));
                }
            } catch (LocalizableException e) {
                // A localizable failure keeps its code, parameters and severity. Any other
                // throwable becomes an error-severity message that carries its localized text.
                validateResult.addValidationMessage(new I18NMessage(e.getI18NCode(), e.getParams(), e.getSeverity()));
            } catch (Throwable t) {
                validateResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_DS_VALIDATION_ERRORS,
                        new Object[]{t.getLocalizedMessage()}, SeverityEnum.error));
            } finally {
                // The client is still null when the failure came from a stored exception or from
                // obtaining the client, and then there is nothing to close.
                if (dscp != null)
                {
                    dscp.close();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norbevia.asv.BaseAgentTaskTarget#preview(com.norbevia.asv.PreviewResultHandler)
     */
    @Override public void preview(PreviewResultHandler previewResult) throws AgentServiceException
    {
        if (isCancelled())
        {
            setStatus(EventStatus.CANCELLED);
            return;
        }

        ResultSetDeliveryOptionsBuilder builder = new ResultSetDeliveryOptionsBuilder(this.getOptions(),
                null, this.getHeaders(), getParent(), this.getStoreID(), false);
        // The builder flag is false as in validate, but the result set is limited to legal topics
        // as in run.
        ResultSet rs = buildResultSet(this.getResultSet(), true);
        ArrayList<Object> taskBuilds = buildTaskRuns(builder, rs);

        // Successful partitions are gathered here and reported together as a single TaskRun after
        // the loop.
        ArrayList<TaskRunInfo> taskRuns = new ArrayList<TaskRunInfo>();

        Iterator<Object> i = taskBuilds.iterator();
        TaskRunInfo taskRun;

        while (i.hasNext())
        {
            try
            {
                Object o = i.next();

                if (o instanceof Exception)
                    throw (Exception) o;

                if (o instanceof TaskRunInfo)
                {
                    taskRun = (TaskRunInfo)o;

                    taskRuns.add(taskRun);
                }

            } catch (LocalizableException e) {
                // Before failing, a TaskRun built with the flag true is added, so the handler
                // still gets an entry for this target. Partitions collected so far are not
                // reported.
                previewResult.addTaskRun(new TaskRun(this, true));
                setStatus(EventStatus.FAILED);
                AgentServiceException ase = (e instanceof AgentServiceException) ? (AgentServiceException)e : new AgentServiceException(e);
                throw ase;
            } catch (Throwable e) {
                previewResult.addTaskRun(new TaskRun(this, true));
                setStatus(EventStatus.FAILED);
                /*
                 * Include the class name
                 */
                String msg = "[" + e.getClass().getName() + "] " + e.getLocalizedMessage();
                throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{msg}, e);
            }
        }
        // Reached only when every partition built; for example, three partitions give one TaskRun
        // holding three TaskRunInfo entries.
        previewResult.addTaskRun(new TaskRun(this, taskRuns.toArray(new TaskRunInfo[]{})));
    }
    /**
     * Build the task run information
     *
     * @param builder The DeliveryOptionsBuilder
     * @param rs The result set
     * @return The array list with the build information
     */
    private ArrayList<Object> buildTaskRuns(ResultSetDeliveryOptionsBuilder builder, ResultSet rs)
    {
        ArrayList<Object> taskRuns = new ArrayList<Object>();
        // Partitions are chained: the whole result set forms one partition, which is split on the
        // recipients topic, and each piece is then split on the subject topic. Iterating the
        // subject filter walks the final combinations.
        ResultSetSinglePartition singlePartition = new ResultSetSinglePartition(rs);

        String recipients = builder.getRecipients();
        ResultSetTopicPartition recipientFilter = new ResultSetTopicPartition(singlePartition, rs, recipients);

        String subject = builder.getSubject();
        ResultSetTopicPartition subjectFilter = new ResultSetTopicPartition(recipientFilter, rs, subject);

        while (null != subjectFilter && subjectFilter.hasNext())
        {
            try
            {
                // next() must come before partition(), which returns the combination just advanced
                // to.
                subjectFilter.next();

                ResultSetPartition partition = subjectFilter.partition();

                // The same builder is reused for every partition: setPartition and then
                // processDeliveryOptions must run before getDeliveryOptions, which reflects only
                // the current partition.
                builder.setPartition(partition);
                builder.processDeliveryOptions();

                DeliveryOption[] deliveryOptions = builder.getDeliveryOptions();

                // Submit options are read from the parent's parent and merged with this
                // partition's delivery options to form the run options; the run carries no
                // parameters.
                Option[] submitOptions = this.getParent().getParent().getSubmitOptions();

                Option[] runOptions = OptionUtils.mergeOptions(submitOptions, deliveryOptions);

                taskRuns.add(new TaskRunInfo(runOptions, null));
            }
            catch (Exception e)
            {
                // A failure on one partition is stored and iteration continues, so later
                // partitions are still built; each caller decides how to react.
                taskRuns.add(e);
            }
        }

        // Report variable commands are read once, after every partition has been processed.
        CmdSpec[] cmdSpec = builder.getReportVariables();

        // Only add the report variable commands if no save report path command exists for this task yet
        if (cmdSpec.length > 0 && !SaveReportPathCmdExistsForTaskID())
        {
            addTseCommands(builder.getReportVariables());
        }
        return taskRuns;
    }

    /**
     * Build the result set
     *
     * @param rs The result set
     * @param legalsOnly Ignore illegal topics if true
     * @return The result set
     */
    private ResultSet buildResultSet(ResultSet rs, boolean legalsOnly)
    {
        // If there are no events, then create an empty event and pass it to the deliveryOptionsBuilder
        // so that the default report output will be created.

        if (rs.isEmpty())
        {
            // The default "no data" text is localized to the user's content locale taken from the
            // headers.
            Locale eventLocale = LocaleUtil.getLocale(getHeaders().getUserPreferenceContentLocale());
            String campusDefault = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_NO_DATA, null, LocaleUtil.createContentLocale(eventLocale.toString()));
            rs = ResultSetNoEvents.getResultSet(rs, eventLocale, campusDefault);
        }
        if (legalsOnly)
            rs = new ResultSetIgnoreIllegalTopics(rs);
        return rs;
    }

    /*
     * (non-Javadoc)
     * @see com.norbevia.asv.BaseAgentTaskTarget#addTseFailCommands()
     */
    @Override
    protected void addTseFailCommands()
    {
        // On failure the only command queued is an AddHistoryParametersCmdSpec.
        CmdSpec[] failCmds = new CmdSpec[]{new AddHistoryParametersCmdSpec()};
        addTseCommands(failCmds);
    }

    /**
     * Check whether one of the memo's attachments has the given search path
     *
     * @param searchPath The searchPath of what we are looking for
     * @return true if it is attached
     */
    public boolean isAttached (String searchPath)
    {
        boolean isAttached = false;

        Option[] options = this.getOptions();
        DeliveryOption deliveryOption = null;
        // Only memoPart delivery options are searched, and the loop stops at the first option that
        // contains a match.
        for (int i = 0; i < options.length && !isAttached; i++)
        {
            if (options[i] instanceof DeliveryOption)
            {
                deliveryOption = (DeliveryOption)options[i];
                if (deliveryOption.getName().equals(DeliveryOptionEnum.memoPart))
                {

                    // Each memoPart option's value is a tree of parts that is searched
                    // recursively.
                    isAttached = extractAttachments(((DeliveryOptionMemoPart)deliveryOption).getValue(), searchPath);
                }
            }
        }

        return isAttached;
    }

    /**
     * Check whether the part or any of its sub-parts attaches the given search path
     *
     * @param memoPart The part to extract the attachments from
     * @param searchPath The searchPath of what we are looking for
     */
    private boolean extractAttachments (MemoPart memoPart, String searchPath)
    {
        boolean isAttached = false;
        // Composites are searched depth-first and stop at the first match. An agent-object part
        // matches only if its search path value equals the argument exactly, and any other part
        // type gives false. For example, a composite holding a text part and an agent object with
        // path P returns true for P.
        if (memoPart instanceof MemoPartComposite)
        {
            MemoPartComposite composite = (MemoPartComposite)memoPart;
            MemoPart[] mps = composite.getParts();
            for (int j = 0; j < mps.length && !isAttached; j++)
            {
            	isAttached = extractAttachments(mps[j], searchPath);
            }
        }
        else if (memoPart instanceof MemoPartAgentObject)
        {
            MemoPartAgentObject attachment = (MemoPartAgentObject)memoPart;
            // A missing search path or value counts as not attached instead of throwing.
            if (attachment.getSearchPath() != null && attachment.getSearchPath().get_value() != null)
            {
                isAttached = attachment.getSearchPath().get_value().equals(searchPath);
            }
        }
        return isAttached;
    }
    /* (non-Javadoc)
     * @see com.norbevia.asv.BaseAgentTaskTarget#getMaximumValidationSeverity()
     */
    @Override
    public SeverityEnum getMaximumValidationSeverity()
    {
        // Fixed at error, independent of any validation messages produced.
        return SeverityEnum.error;
    }

}
