/*
 * Task target for a step whose target object cannot be used: each operation reports an error
 * chosen from the type of its base class. Running throws that error as an AgentServiceException,
 * validation adds it to the handler, and preview records a task run for this target. It exposes
 * empty parameter and option arrays. Because every branch of getError uses error severity, the
 * maximum validation severity is fixed at error.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.AgentTaskDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseDataIntegrationTask;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.ContentTask;
import com.norbevia.developer.schemas.bibus._3.ExportDeployment;
import com.norbevia.developer.schemas.bibus._3.ImportDeployment;
import com.norbevia.developer.schemas.bibus._3.IndexUpdateTask;
import com.norbevia.developer.schemas.bibus._3.JobDefinition;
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

public class UnknownTarget extends BaseAgentTaskTarget {

    public UnknownTarget(BaseClass type, BaseStepObject parent, JobBiBusHeaders headers) {
        // getError later inspects the base class passed here through getBaseClass.
        super(type, parent, headers);
    }

    /* (non-Javadoc)
    * @see com.norbevia.asv.BaseAgentTaskTarget#run(com.norbevia.asv.actions.AgentAction)
    */
    @Override
    public void run(AgentAction action) throws AgentServiceException {
        // Every branch of getError assigns a message, so the code and parameters are always
        // present here.
        I18NMessage error = getError();
        throw new AgentServiceException(error.getCode(), error.getParams());
    }

    /* (non-Javadoc)
    * @see com.norbevia.asv.BaseAgentTaskTarget#validate(com.norbevia.jsmcommon.util.ValidationResultHandler)
    */
    @Override
    public void validate(ValidationResultHandler validateResult) throws AgentServiceException {
        // Validation does not throw; it records the same message that run throws.
        validateResult.addValidationMessage(getError());
    }

    /* (non-Javadoc)
    * @see com.norbevia.asv.BaseAgentTaskTarget#preview(com.norbevia.asv.PreviewResultHandler)
    */
    @Override
    public void preview(PreviewResultHandler previewResult) throws AgentServiceException {
        // Preview does not report the error; it adds a TaskRun built from this target.
        previewResult.addTaskRun(new TaskRun(this, true));
    }

    /* (non-Javadoc)
    * @see com.norbevia.asv.BaseAgentTaskTarget#getParameters()
    */
    @Override
    public ParameterValue[] getParameters() {
        // The method returns an empty array rather than null, so callers can iterate without a
        // null check.
        return new ParameterValue[0];
    }

    /* (non-Javadoc)
    * @see com.norbevia.asv.BaseAgentTaskTarget#getOptions()
    */
    @Override
    public Option[] getOptions() {
        return new Option[0];
    }

    /**
     * Returns an error specific to the target.
     *
     * @return the error message for this target
     */
    private I18NMessage getError() {
        I18NMessage message = null;

        BaseClass base = getBaseClass();
        // The branches are tested in order and the first matching type wins, so a class matching
        // more than one gets the earlier message; each of these messages takes the target's name
        // as its only parameter.
        if (base instanceof BaseReport) {
            message = new I18NMessage(AsvI18NCode.MSG_ASV_MISSING_REPORT_TARGET,
                    new Object[]{getName()},
                    SeverityEnum.error);
        } else if (base instanceof JobDefinition) {
            message = new I18NMessage(AsvI18NCode.MSG_ASV_MISSING_JOB_TARGET,
                    new Object[]{getName()},
                    SeverityEnum.error);
        } else if (base instanceof BaseAgentDefinition) {
            message = new I18NMessage(AsvI18NCode.MSG_ASV_MISSING_AGENT_TARGET,
                    new Object[]{getName()},
                    SeverityEnum.error);
        } else if (base instanceof ImportDeployment) {
            message = new I18NMessage(AsvI18NCode.MSG_ASV_MISSING_IMPORT_TARGET,
                    new Object[]{getName()},
                    SeverityEnum.error);
        } else if (base instanceof ExportDeployment) {
            message = new I18NMessage(AsvI18NCode.MSG_ASV_MISSING_EXPORT_TARGET,
                    new Object[]{getName()},
                    SeverityEnum.error);
        } else if (base instanceof IndexUpdateTask) {
            message = new I18NMessage(AsvI18NCode.MSG_ASV_MISSING_INDEX_TARGET,
                    new Object[]{getName()},
                    SeverityEnum.error);
        } else if (base instanceof ContentTask) {
            message = new I18NMessage(AsvI18NCode.MSG_ASV_MISSING_CONTENT_TARGET,
                    new Object[]{getName()},
                    SeverityEnum.error);
        } else if (base instanceof BaseDataIntegrationTask) {
            message = new I18NMessage(AsvI18NCode.MSG_ASV_MISSING_METRIC_TARGET,
                    new Object[]{getName()},
                    SeverityEnum.error);
        } else {
            // For any other base class, the message names the parent's task definition, and the
            // cast requires that parent to be an AgentTask; with no parent, no definition is used.
            AgentTaskDefinition atd = (getParent() != null ? ((AgentTask) getParent()).getAgentTaskDefinition() : null);
            if (atd != null) {
                // When the definition has no default name, the localized unknown text is used
                // instead.
                String param = ((atd.getDefaultName() != null) ? atd.getDefaultName().getValue() : getUnknown());
                message = new I18NMessage(AsvI18NCode.MSG_ASV_MISSING_TASK_OBJECT,
                new Object[]{param},
                    SeverityEnum.error);
            } else {
                // Without a task definition only the general error remains, with the unknown text
                // as its parameter.
                message = new I18NMessage(AsvI18NCode.MSG_ASV_GENERAL_ERROR,
                        new Object[]{getUnknown()},
                        SeverityEnum.error);
            }
        }
        return message;
    }

    /**
     * Returns the localized text for an unknown value
     *
     * @return the text in the product locale
     */
    private String getUnknown() {
        // The product locale from the headers is turned into its string form and rebuilt as a
        // product locale before the message lookup.
        Locale locale = getHeaders().getProductLocale();
        return I18NUtil.getMessage(I18NCode.KEY_UNKNOWN,
                null,
                LocaleUtil.createProductLocale(locale.toString()));
    }

    /* (non-Javadoc)
    	 * @see com.norbevia.asv.BaseAgentTaskTarget#getMaximumValidationSeverity()
    	 */
    @Override
    public SeverityEnum getMaximumValidationSeverity() {
        // can only return an error for this target class
        return SeverityEnum.error;
    }

}
