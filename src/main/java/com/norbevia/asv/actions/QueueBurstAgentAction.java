/*
 * Queues agent tasks for one burst partition. It forwards action behaviour to a wrapped
 * QueueAgentAction and writes into that action's run spec. queueAgentTasks first drains the shared
 * task iterator up to and including the first task whose first sub-step's base class is a
 * HumanTask. It then takes the next partition, runs the burst parent target with BURST_FLAG set,
 * and queues that target as a parent chained under the UPPER_APPROVAL_TASK property. The collected
 * tasks are queued as its children with the partition applied. Parameter values of the parent and
 * children are then restored and their TSE commands cleared.
 */
package com.norbevia.asv.actions;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.BaseStepObjectContainer;
import com.norbevia.asv.TseRunSpec;
import com.norbevia.asv.resultset.ResultSetPartition;
import com.norbevia.asv.resultset.ResultSetPartitionIterator;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.HumanTask;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.RunConditionEnum;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.SequenceSpec;
import com.norbevia.jsmcommon.util.Validate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *         Wraps a queue agent action to queue agent tasks for one burst partition
 */
public class QueueBurstAgentAction extends AgentAction {

    /**
     * The constructor casts the given action, so it must be a QueueAgentAction or construction
     * throws ClassCastException.
     */
    private QueueAgentAction wrappedQAction;
    /**
     * The target run once per partition. Its parent must be an AgentTask, since setResultSet is
     * called on it after a cast.
     */
    private BaseAgentTaskTarget burstParentTarget;

    public QueueBurstAgentAction(AgentAction qAction, BaseAgentTaskTarget burstParentTarget) {
        super();
        this.wrappedQAction = (QueueAgentAction) qAction;
        this.burstParentTarget = burstParentTarget;
    }

    /**
     * This and the overrides below forward to the wrapped action, so steps run through this class
     * read and fill the wrapped action's properties, iterator and run specs.
     */
    @Override
    public Object getProperty(String key) {
        return this.wrappedQAction.getProperty(key);
    }

    @Override
    public void setProperty(String key, Object value) {
        this.wrappedQAction.setProperty(key, value);
    }

    @Override
	public void doActions(BaseStepObject step) throws AgentServiceException {
        wrappedQAction.doActions(step);
    }

    @Override
	public void doFailActions(BaseStepObject step) throws AgentServiceException {
        wrappedQAction.doFailActions(step);
    }

    @Override
	public void reset() {
        wrappedQAction.reset();
    }

    @Override
	public Iterator<BaseStepObject> getCurrentAgentTaskIterator() {
        return wrappedQAction.getCurrentAgentTaskIterator();
    }

    @Override
	public AsynchReply runAgentTaskTarget(Client.ServiceEnum service, String searchPath, ParameterValue[] parameters,
            Option[] options) throws LocalizableException {
        return wrappedQAction.runAgentTaskTarget(service, searchPath, parameters, options);
    }

    /**
     * Consumes at most one partition per call. When no partition is left, nothing is queued, but
     * the collected tasks are still taken from the shared iterator and reset is still called.
     */
    public void queueAgentTasks(ResultSetPartitionIterator partitionIterator) throws AgentServiceException {

        this.setProperty("BURST_FLAG", Boolean.valueOf(true));
        List<BaseStepObject> agentTasks = new ArrayList<BaseStepObject>();
        boolean humanTask_flag = false;
        // collect the remaining agent tasks up to and including the first human task
        while (this.getCurrentAgentTaskIterator().hasNext() && !humanTask_flag) {
            BaseStepObject stepObject = this.getCurrentAgentTaskIterator().next();
            agentTasks.add(stepObject);
            // Casts every remaining item to a container. A container with no sub-steps never ends
            // the collection.
            List<BaseStepObject> sub_step = ((BaseStepObjectContainer) stepObject).getSubSteps();
            if (sub_step.size() != 0) {
                if (sub_step.get(0).getBaseClass() instanceof HumanTask)
                    humanTask_flag = true;
            }
        }

        // A fresh local set to true, so seqType below resolves to SEQ_NEW on every call.
        boolean firstOfBurst = true;
        if (partitionIterator.hasNext()) {
            partitionIterator.next();
            ResultSetPartition partition = partitionIterator.partition();
            ((AgentTask) burstParentTarget.getParent()).setResultSet(partition);
            this.doActions(burstParentTarget);
            // Cleared right after the parent target runs, so the follow-on tasks run without the
            // burst flag.
            this.setProperty("BURST_FLAG", Boolean.valueOf(false));
            Iterator<BiBusRunSpec> specIter = wrappedQAction.getRunSpecs().iterator();
            TseRunSpec.Task parentTseTask = null;
            // Holds the parent queued by the previous call. Its spec becomes this parent's parent,
            // and this call's parent then replaces it. Example: the partition-1 parent P1 has no
            // parent, and the partition-2 parent P2 is added under P1's spec.
            TseRunSpec.Task upperApprovalTask = (TseRunSpec.Task) getProperty("UPPER_APPROVAL_TASK");
            SequenceSpec.SeqType seqType = firstOfBurst ? SequenceSpec.SEQ_NEW : SequenceSpec.SEQ_SAME;
            // Only the first run spec of the wrapped step is queued as the parent.
            if (specIter.hasNext()) {
                BiBusRunSpec specNext = specIter.next();
                SequenceSpec parentSpec = upperApprovalTask != null ? upperApprovalTask.spec : null;
                parentTseTask = queueAgentTaskTarget(specNext, seqType, (BaseAgentTaskTarget) wrappedQAction.getStep(),
                        parentSpec);
                setProperty("UPPER_APPROVAL_TASK", parentTseTask);
            }
            firstOfBurst = false;
            // Needs the burst parent to have produced at least one run spec, since
            // parentTseTask.spec is read here. The children are queued under that spec.
            this.queueRemainingAgentTasksWithBurstResultSet(agentTasks, parentTseTask.spec, partition);
            // restore the agent task parameter values
            ((BaseAgentTaskTarget) parentTseTask.step).preQueueTask((BiBusRunSpec) ((parentTseTask.spec).getTask()));
            ((BaseAgentTaskTarget) parentTseTask.step).clearTseCommand();

            // restore all the child parameter values of the task
            List<TseRunSpec.Task> childTasks = wrappedQAction.m_runSpec.getAllChildTasks((parentTseTask));
            // Done in two passes, so every child's preQueueTask finishes before any child's TSE
            // command is cleared.
            Iterator<TseRunSpec.Task> childTaskIt = childTasks.iterator();
            while (childTaskIt.hasNext()) {
                TseRunSpec.Task childTask = childTaskIt.next();
                ((BaseAgentTaskTarget) childTask.step).preQueueTask((BiBusRunSpec) (childTask.spec.getTask()));
            }
            childTaskIt = childTasks.iterator();
            while (childTaskIt.hasNext()) {
                TseRunSpec.Task childTask = childTaskIt.next();
                ((BaseAgentTaskTarget) childTask.step).clearTseCommand();
            }
        }
        // Resets the wrapped action's state after the partition is queued.
        this.reset();
    }

    /**
     * Skips failure tasks. Each other container must be an AgentTask, because agentTask is used
     * without a null check. The partition is applied with suppression filters, and the task is
     * queued as SEQ_NEW under the burst parent's spec.
     */
    private void queueRemainingAgentTasksWithBurstResultSet(List<BaseStepObject> agentTasks, SequenceSpec parent,
            ResultSetPartition partition) throws AgentServiceException {
        for (BaseStepObject stepObject : agentTasks) {
            boolean isFailTask = false;
            if (stepObject instanceof BaseStepObjectContainer) {
                AgentTask agentTask = null;
                if (stepObject instanceof AgentTask) {
                    agentTask = (AgentTask) stepObject;
                    RunConditionEnum runCondition = agentTask.getTaskRunCondition();
                    isFailTask = RunConditionEnum.runOnFailure.equals(runCondition);
                }
                if (!isFailTask) {
                    agentTask.setResultSetWithSuppressionFilters(partition);
                    queueAgentTask(agentTask, parent, SequenceSpec.SEQ_NEW);
                }
            }
        }
    }

    /**
     * executeTask fills the wrapped action's run specs. Each spec is added under parentSpec, and
     * only the last task added is returned, or null when none were added.
     */
    private TseRunSpec.Task queueAgentTask(AgentTask agentTask, SequenceSpec parentSpec, SequenceSpec.SeqType seqType)
            throws AgentServiceException {
        this.reset();
        agentTask.executeTask(this);
        List<BaseStepObject> steps = agentTask.getSubSteps();
        Validate.isTrue((steps.size() == 1) && (steps.get(0) instanceof BaseAgentTaskTarget));
        BaseAgentTaskTarget target = (BaseAgentTaskTarget) steps.get(0);
        Iterator<BiBusRunSpec> specIter = wrappedQAction.getRunSpecs().iterator();
        TseRunSpec.Task tseTask = null;
        while (specIter.hasNext()) {
            BiBusRunSpec specNext = specIter.next();
            tseTask = queueAgentTaskTarget(specNext, seqType, target, parentSpec);
        }
        return tseTask;
    }

    private TseRunSpec.Task queueAgentTaskTarget(BiBusRunSpec specNext, SequenceSpec.SeqType seqType,
            BaseAgentTaskTarget target, SequenceSpec parentSpec) {
        SequenceSpec seqSpec = new SequenceSpec(seqType, specNext);
        // stopOnError is true only for SEQ_NEW. The calls in this class always pass SEQ_NEW, so
        // every task they add stops on error.
        seqSpec.setStopOnError(seqType == SequenceSpec.SEQ_NEW);
        return wrappedQAction.getTseRunSpec().addTask(target, seqSpec, parentSpec);
    }

}
