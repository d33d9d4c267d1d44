/*
 * Validates an agent's steps, collecting the results in one ValidationResultHandler. doActions and
 * executeInSeries validate a step only when checkAction passes it. They record an
 * AgentServiceException as a message instead of letting it propagate, and doFailActions reuses
 * doActions. validateAgentTaskDependencies separately scans a serial agent's single-target
 * containers in order and warns about dependencies, naming tasks through getTaskNameSet.
 */
package com.norbevia.asv.actions;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.BaseStepObjectContainer;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *         Validates agent step components
 */
public class ValidateAgentAction extends AgentAction {

    /**
     * Receives every message and supplies the severity of interest used by checkAction.
     */
    private ValidationResultHandler m_validateResult;

    public ValidateAgentAction(ValidationResultHandler validateResult) {
        this.m_validateResult = validateResult;
    }

    @Override
	public void doActions(BaseStepObject step) throws AgentServiceException {
        try {

            if (checkAction(step)) {
                step.validate(m_validateResult);
            }
        } catch (AgentServiceException e) {
            // Only AgentServiceException is caught here; other exceptions still propagate.
            m_validateResult.addValidationMessage(new I18NMessage(e));
        }
    }

    /**
     * Validates only the agent's top-level sub-steps. A failure on one step is recorded and the
     * loop continues with the next.
     */
    public void executeInSeries(BaseAgent agent) throws AgentServiceException {
        Iterator<BaseStepObject> stepsIter = agent.getSubSteps().iterator();
        while (stepsIter.hasNext()) {
            BaseStepObject step = stepsIter.next();
            try {

                if (checkAction(step)) {
                    step.validate(m_validateResult);
                }
            } catch (AgentServiceException e) {
                m_validateResult.addValidationMessage(new I18NMessage(e));
            }
        }
    }

    @Override
	public void doFailActions(BaseStepObject step) throws AgentServiceException {
        doActions(step);
    }

    /**
     * Warns when a task depends on a task already added to the executed set. Only serial agents
     * are checked. Each container must hold exactly one target; otherwise the container is skipped.
     */
    public void validateAgentTaskDependencies(BaseAgent agent) {
        if ("parallel".equals(agent.getSequencing()))
            return;
        List<BaseStepObject> steps = agent.getSubSteps();
        Iterator<BaseStepObject> stepsIter;

        // The current target is added before its dependencies are checked, so a dependency on
        // itself also warns. Example: steps A then B, with B depending on A. A is already in the
        // set, so a warning names A and B.
        Set<String> executedTasks = new HashSet<String>();
        HashMap<String, String> taskNames = getTaskNameSet(steps);

        stepsIter = steps.iterator();
        while (stepsIter.hasNext()) {
            Object object = stepsIter.next();
            if (object instanceof BaseStepObjectContainer) {
                BaseStepObjectContainer bsoContainer = (BaseStepObjectContainer) object;
                List<BaseStepObject> subSteps = bsoContainer.getSubSteps();

                if (!(subSteps.size() == 1 && subSteps.get(0) instanceof BaseAgentTaskTarget))
                    continue;
                // The check above guarantees a single sub-step, so the ternary never yields null.
                BaseAgentTaskTarget target = (BaseAgentTaskTarget) (subSteps.size() == 1 ? subSteps.get(0) : null);

                // The id is the store ID value when present, else the search path. getTaskNameSet
                // uses the same rule, so the keys match.
                executedTasks.add(target.getStoreID() != null ? target.getStoreID().get_value() : target.getSearchPath());
                String[] dependentIds = target.getDependentStepIds();

                for (int i = 0; i < dependentIds.length; i++) {
                    if (executedTasks.contains(dependentIds[i])) {
                        Object[] params = { taskNames.get(dependentIds[i]),
                                taskNames.get(target.getSearchPathStoreID()) };
                        m_validateResult.addValidationMessage(new I18NMessage(
                                AsvI18NCode.MSG_ASV_INVALID_TASK_DEPENDENCY, params, SeverityEnum.warn));
                    }
                }
            }
        }
    }

    /**
     * Maps each single-target container's id to its default name, falling back to the id itself.
     * When two containers share an id, the later container's name wins.
     */
    private HashMap<String, String> getTaskNameSet(List<BaseStepObject> steps) {
        HashMap<String, String> nameMap = new HashMap<String, String>();
        for (Object object : steps) {
            if (object instanceof BaseStepObjectContainer) {
                BaseStepObjectContainer bsoContainer = (BaseStepObjectContainer) object;
                List<BaseStepObject> subSteps = bsoContainer.getSubSteps();

                if (!(subSteps.size() == 1 && subSteps.get(0) instanceof BaseAgentTaskTarget))
                    continue;
                BaseAgentTaskTarget target = (BaseAgentTaskTarget) (subSteps.size() == 1 ? subSteps.get(0) : null);
                String id = target.getStoreID() != null ? target.getStoreID().get_value() : target.getSearchPath();
                String name = id;
                if (target.getBaseClass() != null && target.getBaseClass().getDefaultName() != null)
                    name = target.getBaseClass().getDefaultName().getValue();
                nameMap.put(id, name);
            }
        }
        return nameMap;
    }

    /**
     * Steps that are not task targets are always validated. A target is validated only when
     * compareSeverity of its maximum validation severity against the handler's severity returns
     * zero or more.
     */
    private boolean checkAction(BaseStepObject step) {
        boolean doAction = true;
        if (step instanceof BaseAgentTaskTarget) {
            BaseAgentTaskTarget target = (BaseAgentTaskTarget) step;
            SeverityEnum severity_interest = m_validateResult.getValidationSeverity();
            SeverityEnum step_max_severity = target.getMaximumValidationSeverity();
            doAction = ObjectModelUtil.compareSeverity(step_max_severity, severity_interest) >= 0;
        }
        return doAction;
    }

}
