/*
 * Builds the run spec for an agent's tasks. queueAgentTasks walks the agent's sub-steps. In
 * parallel mode it first reorders them so non-memo containers come before memo containers. It runs
 * each container that is not a failure task against this action, and queueAgentTaskTarget turns
 * the resulting run specs into SequenceSpec entries on m_runSpec. queueAgentFailureTasks handles
 * only runOnFailure tasks. It builds a separate TseRunSpec that replaces m_runSpec when it is not
 * empty. The fields newSequenceStep and parallelExecutionMode are set by queueAgentTasks and read
 * by queueAgentTaskTarget. Both public methods finish by calling the inherited
 * queueAgentTasks(agent).
 */
package com.norbevia.asv.actions;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.BaseStepObjectContainer;
import com.norbevia.asv.TseRunSpec;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.taskTargets.AgentMemoTarget;
import com.norbevia.developer.schemas.bibus._3.RunConditionEnum;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.SequenceSpec;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRunSpec;
import com.norbevia.jsmcommon.util.Validate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *         Queues the tasks of an agent, including its run-on-failure tasks
 */
public class QueueAgentAction extends QueueAction {

    /**
     * Starts true so the first target queued opens a new sequence. It is cleared after each queued
     * target and set true again when the loop reaches the forced boundary.
     */
    private boolean newSequenceStep = true;
    /**
     * Overwritten by every queueAgentTasks call. When true, targets after the first share a
     * sequence (SEQ_SAME) and stopOnError is off. When false, every target starts a new sequence
     * and stops on error.
     */
    private boolean parallelExecutionMode = true;

    /**
     * Adds a container once for each of its sub-steps that matches the memo flag, so a container
     * with two non-memo sub-steps is added twice in the non-memo pass. Steps that are not
     * containers are dropped. Example: a container holding [target, memo] is added once in the
     * non-memo pass and once in the memo pass.
     */
    private void addSteps(List<BaseStepObject> parallelSortedTasks, List<BaseStepObject> agentSubSteps, boolean memo) {
        for (BaseStepObject baseStepObject : agentSubSteps) {
            if (baseStepObject instanceof BaseStepObjectContainer) {
                BaseStepObjectContainer container = (BaseStepObjectContainer) baseStepObject;
                List<BaseStepObject> steps = container.getSubSteps();
                for (int j = 0; j < steps.size(); j++) {
                    BaseStepObject obj = steps.get(j);
                    if (obj instanceof AgentMemoTarget) {
                        if (memo)
                            parallelSortedTasks.add(baseStepObject);
                    } else {
                        if (!memo)
                            parallelSortedTasks.add(baseStepObject);
                    }
                }
            }
        }
    }

    public void queueAgentTasks(BaseAgent agent, boolean parallel) throws AgentServiceException,
            TaskPersistLayerException {
        this.parallelExecutionMode = parallel;
        // Stays -1 in serial mode, so the boundary check in the loop never matches there.
        int forceNewStepAfter = -1;
        if (parallel) {
            List<BaseStepObject> parallelSortedTasks = new ArrayList<BaseStepObject>();
            addSteps(parallelSortedTasks, agent.getSubSteps(), false);
            // The boundary is the count of non-memo entries. Example: three non-memo entries
            // followed by memo entries make index 3, the first memo entry, start a new sequence.
            forceNewStepAfter = parallelSortedTasks.size();
            // add memo emails
            addSteps(parallelSortedTasks, agent.getSubSteps(), true);
            // The iterator is stored through setCurrentAgentTaskIterator rather than kept local.
            // Items taken from it elsewhere through getCurrentAgentTaskIterator, as
            // QueueBurstAgentAction does, are therefore not seen by this loop.
            setCurrentAgentTaskIterator(parallelSortedTasks.iterator());
        } else {
            setCurrentAgentTaskIterator(agent.getSubSteps().iterator());
        }
        // i counts every item, including failure tasks and non-containers, so it indexes the same
        // sequence that forceNewStepAfter was measured against.
        int i = 0;
        while (getCurrentAgentTaskIterator().hasNext()) {
            Object next = getCurrentAgentTaskIterator().next();
            boolean isFailTask = false;
            if (next instanceof BaseStepObjectContainer) {
                if (next instanceof AgentTask) {
                    AgentTask taskStep = ((AgentTask) next);
                    RunConditionEnum runCondition = taskStep.getTaskRunCondition();
                    // runOnFailure tasks are skipped here and are queued only by
                    // queueAgentFailureTasks.
                    isFailTask = RunConditionEnum.runOnFailure.equals(runCondition);
                }
                if (!isFailTask) {
                    if (forceNewStepAfter == i)
                        newSequenceStep = true;
                    BaseStepObject stepObject = (BaseStepObject) next;
                    this.reset();
                    stepObject.run(this);
                    if (next instanceof AgentTask) {
                        AgentTask at = (AgentTask) next;
                        // When the task at the forced boundary bypassed execution, the forced
                        // boundary moves one item later. The task itself is then queued with
                        // newSequenceStep false.
                        if (newSequenceStep && at.byPassedExecution()) {
                            if (forceNewStepAfter == i)
                                forceNewStepAfter++;
                            newSequenceStep = false;
                        }
                    }
                    // Must run before the flag is cleared on the next line, because
                    // queueAgentTaskTarget reads newSequenceStep to choose the sequence type.
                    queueAgentTaskTarget();
                    newSequenceStep = false;
                }
            }
            i++;
        }
        queueAgentTasks(agent);
    }

    /**
     * Only the first TaskRunSpec of the current step gets specType; any later spec joins it with
     * SEQ_SAME. Example in parallel mode with targets T1, T2 and memo M1 and a boundary of 2: T1
     * is NEW (the initial flag), T2 is SAME and M1 is NEW.
     */
    protected void queueAgentTaskTarget() {
        BaseAgentTaskTarget task = ((BaseAgentTaskTarget) step);
        SequenceSpec.SeqType specType = null;
        if (newSequenceStep)
            specType = SequenceSpec.SEQ_NEW;
        else
            specType = parallelExecutionMode ? SequenceSpec.SEQ_SAME : SequenceSpec.SEQ_NEW;
        boolean firstOfBurst = true;
        Iterator specIter = getRunSpecs().iterator();
        while (specIter.hasNext()) {
            Object specNext = specIter.next();
            // Entries that are not TaskRunSpec are ignored and do not consume firstOfBurst.
            if (specNext instanceof TaskRunSpec) {
                SequenceSpec seqSpec;
                if (firstOfBurst) {
                    seqSpec = new SequenceSpec(specType, (TaskRunSpec) specNext);
                    firstOfBurst = false;
                } else {
                    seqSpec = new SequenceSpec(SequenceSpec.SEQ_SAME, (TaskRunSpec) specNext);
                }
                seqSpec.setStopOnError(!parallelExecutionMode);
                m_runSpec.addTask(task, seqSpec);
            }
        }
    }

    /**
     * Queues only runOnFailure tasks into a fresh TseRunSpec, each run spec as SEQ_ON_FAILED with
     * stopOnError off. m_runSpec is replaced only when something was added, so an agent without
     * failure tasks keeps the spec built earlier.
     */
    public void queueAgentFailureTasks(BaseAgent agent) throws AgentServiceException, TaskPersistLayerException {
        List<BaseStepObject> subSteps = agent.getSubSteps();
        Iterator<BaseStepObject> iter = subSteps.iterator();
        TseRunSpec runSpec = new TseRunSpec();
        while (iter.hasNext()) {
            Object next = iter.next();
            if (next instanceof BaseStepObjectContainer && (next instanceof AgentTask)) {
                AgentTask taskStep = (AgentTask) next;
                RunConditionEnum runCondition = taskStep.getTaskRunCondition();
                if (RunConditionEnum.runOnFailure.equals(runCondition)) {
                    BaseStepObject stepObject = (BaseStepObject) next;
                    reset();
                    stepObject.run(this);
                    List<BaseStepObject> steps = ((BaseStepObjectContainer) next).getSubSteps();
                    // Enforces exactly one BaseAgentTaskTarget child before the cast on the next
                    // line.
                    Validate.isTrue((steps.size() == 1) && (steps.get(0) instanceof BaseAgentTaskTarget));
                    BaseAgentTaskTarget task = (BaseAgentTaskTarget) steps.get(0);
                    // at this time we only support run on Failure condition only for the entire agent and
                    // there is only one task target in runOnFailure container.
                    Iterator<BiBusRunSpec> specIter = getRunSpecs().iterator();
                    while (specIter.hasNext()) {
                        BiBusRunSpec specNext = specIter.next();
                        SequenceSpec seqSpec = new SequenceSpec(SequenceSpec.SEQ_ON_FAILED, specNext);
                        seqSpec.setStopOnError(false);
                        runSpec.addTask(task, seqSpec);
                    }
                }
            }
        }
        if (!runSpec.isEmpty()) {
            m_runSpec = runSpec;
        }
        queueAgentTasks(agent);
    }

}
