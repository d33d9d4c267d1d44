/*
 * Runs, previews and validates an RSS task step of an agent. Each entry point first builds a
 * result set, swapping in a no-data result when it is empty and, for run and preview, wrapping it
 * to ignore illegal topics. It then calls buildTaskRun, which returns either a TaskRunInfo of
 * merged options and trimmed parameters or the exception it caught. run and onStepFailed pass that
 * TaskRunInfo to an agent action, preview records it as a TaskRun, and validate turns failures
 * into validation messages.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.ResolveOptionsUtil;
import com.norbevia.asv.ResolveParametersUtil;
import com.norbevia.asv.RssOptionsGenerator;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.actions.RunAgentAction;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.i18n.AgsI18NCode;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetIgnoreIllegalTopics;
import com.norbevia.asv.resultset.ResultSetNoEvents;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseRSSTask;
import com.norbevia.developer.schemas.bibus._3.MultilingualString;
import com.norbevia.developer.schemas.bibus._3.MultilingualStringProp;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.ShortcutRSSTask;
import com.norbevia.developer.schemas.bibus._3.UrlRSSTask;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.run.commands.AddHistoryParametersCmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.Locale;

public class AgentBaseRssTarget extends BaseAgentTaskTarget
{
    public AgentBaseRssTarget(BaseRSSTask base, BaseStepObject jobStep, JobBiBusHeaders headers)
    {
        super(base, jobStep, headers);
    }

    protected BaseRSSTask getBaseRss()
    {
        return (BaseRSSTask) getBaseClass();
    }

    @Override
    public Option[] getOptions()
    {
        // Missing options yield an empty array, not null.
        return getBaseRss().getOptions() != null ? getBaseRss().getOptions().getValue() : new Option[0];
    }

    @Override
    public ParameterValue[] getParameters()
    {
        return getBaseRss().getParameters() != null ? getBaseRss().getParameters().getValue() : new ParameterValue[0];
    }

    @Override
    public void run(AgentAction action) throws AgentServiceException
    {
        doRun(action, true);
    }

    @Override
    public void onStepFailed(AgentAction action) throws AgentServiceException
    {
        // The passed-in action is not used; the failure path builds its own RunAgentAction and
        // runs with success false.
        RunAgentAction runAgentAction = new RunAgentAction(this);
        doRun(runAgentAction, false);
    }

    private void doRun(AgentAction action, boolean success) throws AgentServiceException
    {
        // Cancellation is checked before any work, so a cancelled step sets its status and sends
        // nothing.
        if (isCancelled())
        {
            setStatus(EventStatus.CANCELLED);
            return;
        }    
        
        try {
            
            ResultSet rs = buildResultSet(getResultSet(), true);
            Object obj = buildTaskRun(success, rs);
            // buildTaskRun reports failure by returning the exception; rethrowing it here lets the
            // catches below map it.
            if (obj instanceof Exception)
            {
                throw (Exception) obj;
            }
            TaskRunInfo taskRun = (TaskRunInfo)obj;
         
            // success picks the service: run (true) sends to MONITOR_SERVICE, onStepFailed (false)
            // sends to DELIVERY_SERVICE.
            action.runAgentTaskTarget(success ? Client.ServiceEnum.MONITOR_SERVICE : Client.ServiceEnum.DELIVERY_SERVICE, getBaseRss().getSearchPath().getValue(), taskRun.parameters(), taskRun.options());
        } catch (AgentServiceException ase) {
            // Caught first so an AgentServiceException passes through as is instead of being
            // wrapped again below.
            throw ase;
        } catch (LocalizableException le) {
            throw new AgentServiceException(le);
        } catch (Throwable e) {
            // Any other throwable becomes a general error whose text carries the class name, e.g.
            // "[java.lang.NullPointerException] null".
            String msg = "[" + e.getClass().getName() + "] " + e.getLocalizedMessage();
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { msg }, e);
        }
    }

    @Override
    public void preview(PreviewResultHandler previewResult) throws AgentServiceException
    {
        // When execution is bypassed, the preview shows the failure path (success false).
        boolean success = ! getByPassExecution();
        // Unlike doRun, these two calls sit outside the try, so anything they throw is not turned
        // into an AgentServiceException here.
        ResultSet rs = buildResultSet(getResultSet(), true);
        Object obj = buildTaskRun(success, rs);

        try
        {
            if (obj instanceof Exception)
            {
                throw (Exception) obj;
            }

            if (obj instanceof TaskRunInfo)
            {
                TaskRunInfo taskRunInfo = (TaskRunInfo) obj;
                previewResult.addTaskRun(new TaskRun(this, new TaskRunInfo[] { taskRunInfo }));
            }
        }
        catch (LocalizableException e)
        {
            // A TaskRun built with true is recorded before rethrowing, so the preview still lists
            // this step when it fails.
            previewResult.addTaskRun(new TaskRun(this, true));

            // if this is already an AgentServiceException then use it
            // Otherwise create an AgentServiceException
            AgentServiceException ase;
            if (e instanceof AgentServiceException)
            {
                ase = (AgentServiceException) e;
            }
            else
            {
                ase = new AgentServiceException(e);
            }
            throw ase;
        }
        catch (Throwable e)
        {
            previewResult.addTaskRun(new TaskRun(this, true));

            String msg = "[" + e.getClass().getName() + "] " + e.getLocalizedMessage();
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { msg }, e);
        }
    }

    @Override
    public void validate(ValidationResultHandler validateResult) throws AgentServiceException
    {
        // RSS option validation messages are added first, whether or not building the task run
        // succeeds.
        validateResult.addValidationMessages(RssOptionsGenerator.validate(getBaseRss(), validateResult.getHeaders()));
        boolean success = ! getByPassExecution();
        // false skips the ignore-illegal-topics wrapper that run and preview apply.
        ResultSet rs = buildResultSet(getResultSet(), false);
        // The handler's validation severity is passed on to option generation, where run and
        // preview always use warn.
        Object obj = buildTaskRun(success, validateResult.getValidationSeverity(), rs);

        try
        {
            if (obj instanceof Exception)
            {
                throw (Exception) obj;
            }
        }
        catch (LocalizableException e)
        {
            // Build failures never escape validate: localizable ones become warnings with their
            // own code and params, anything else becomes an error under
            // MSG_ASV_DS_VALIDATION_ERRORS.
            validateResult.addValidationMessage(new I18NMessage(e.getI18NCode(), e.getParams(), SeverityEnum.warn));
        }
        catch (Throwable t)
        {
            validateResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_DS_VALIDATION_ERRORS, new Object[] { t.getLocalizedMessage() }, SeverityEnum.error));
        }
    }

    /**
     * Overload used by run and preview, fixing the severity at warn.
     */
    private Object /* TaskRunInfo or Exception */buildTaskRun(boolean success, ResultSet rs)
    {
      return buildTaskRun(success, SeverityEnum.warn, rs);
    }
    
    /**
     * Returns a TaskRunInfo or the caught Exception instead of throwing, so each caller decides
     * whether to throw it or report it.
     */
    private Object /* TaskRunInfo or Exception */buildTaskRun(boolean success, SeverityEnum severity, ResultSet resultSet)
    {
        Object ret_value = null;

        try
        {
            BaseAgent agent = null;
            BaseStepObject step = this;
            
            // Walks up the parents to the nearest BaseAgent; agent stays null if none is found,
            // and that null is passed to generateOptions.
            while (agent==null && (step = step.getParent()) != null)
            {
                if(step instanceof BaseAgent){
                    agent = (BaseAgent)step;
                }
            }
            
            // If this is a ShortcutRSS or UrlRSS task validate the link
            {
                BaseClass base = getBaseRss();
                String title_string = null;
                {
                    MultilingualStringProp titlearr = getBaseRss().getTitle();
                    if (titlearr != null)
                    {
                        MultilingualString[] titles = getBaseRss().getTitle().getValue();
                        // Only the first title is used, as the message parameter; it is null when
                        // there is no title.
                        title_string = (titles != null && titles.length > 0 && titles[0] != null) ? titles[0].getValue() : null;
                    }
                }
                if (base instanceof ShortcutRSSTask)
                {
                    BaseClassArrayProp shortcutLink = ((ShortcutRSSTask) base).getLink();
                    // Only the link at index 0 is checked, and no check runs when it has no search
                    // path.
                    SearchPathSingleObject linkPath = ObjectModelUtil.getSearchPath(shortcutLink, 0);
                    if (linkPath != null)
                    {
                        I18NCode code = RssOptionsGenerator.validateLinkEntry(getHeaders(), linkPath);
                        if (code != null)
                        {
                            // Thrown inside the try, so it is returned as the result, not
                            // propagated.
                            throw new AgentServiceException(code, new Object[] { title_string }, SeverityEnum.error);
                        }
                    }
                }
                else if (base instanceof UrlRSSTask)
                {
                    String uri = ObjectModelUtil.getUri(((UrlRSSTask) base).getLink());
                    I18NCode code = RssOptionsGenerator.validateURL(uri);
                    if (code != null)
                    {
                        // A non-null code from validateURL fails the build with the title as its
                        // parameter.
                        throw new AgentServiceException(code, new Object[] { title_string }, SeverityEnum.error);
                    }
                }
            }

            // Resolve optionValue that comes from Task
            Option[] resolved_options = ResolveOptionsUtil.resolveOptions(this);

            // Options resolved from the task are merged with the generated RSS options; which side
            // wins is decided in mergeOptions.
            Option[] merged_options = OptionUtils.mergeOptions(resolved_options, RssOptionsGenerator.generateOptions(agent, getBaseRss(), resultSet, success, severity));

            ParameterValue[] pvs = ResolveParametersUtil.resolveParameters(this);
            // Trimming uses the raw getResultSet(), not the wrapped resultSet passed to this
            // method.
            pvs = ResolveParametersUtil.trimToTargetParams(pvs, this, getResultSet());

            ret_value = new TaskRunInfo(merged_options, pvs);
        }
        catch (Exception e)
        {
            ret_value = e;
        }

        return ret_value;
    }

    private ResultSet buildResultSet(ResultSet rs, boolean ignoreIllegalTopics)
    {
        // An empty result is replaced by a no-events result set whose default value is the no-data
        // message in the user's content locale.
        if (rs.isEmpty())
        {
            Locale locale = LocaleUtil.getLocale(getHeaders().getUserPreferenceContentLocale());
            String defaultValue = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_NO_DATA, null, LocaleUtil.createContentLocale(locale.toString()));
            rs = ResultSetNoEvents.getResultSet(rs, locale, defaultValue);
        }
        
        // The wrapper is applied after the empty-result swap, so it also wraps the no-data set.
        if (ignoreIllegalTopics){
            rs = new ResultSetIgnoreIllegalTopics(rs);
        }
        
        return rs;
    }

    @Override
    public SeverityEnum getMaximumValidationSeverity()
    {
        return SeverityEnum.error;
    }

    @Override
    protected void addTseFailCommands()
    {
        // On failure an AddHistoryParametersCmdSpec is queued.
        addTseCommands(new CmdSpec[] { new AddHistoryParametersCmdSpec() });
    }
}
