package com.norbevia.asv.actions;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.TseRunSpec;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.developer.schemas.bibus._3.AgentTaskDefinition;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.SequenceSpec;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskPropertyRecord;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskRunSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Action that collects the run specs of the steps so that they can be queued
 * in the TSE at the end.
 *
 */
public abstract class QueueAction extends RunAgentAction {

    /**
     * The run spec
     */
    protected TseRunSpec m_runSpec = new TseRunSpec();

    /**
     * List of run specs
     */
    protected List<BiBusRunSpec> specs = new ArrayList<>();

    /**
     * constructor
     */
    public QueueAction() {
    }

    /**
     * constructor
     * 
     * @param step step
     */
    public QueueAction(BaseStepObject step) {
        super(step);
    }

    @Override
    public void doActions(BaseStepObject stepObject) throws AgentServiceException {
        // specs holds only the run specs collected while running this one step. m_runSpec is not
        // cleared here and keeps growing across steps.
        specs.clear();
        super.doActions(stepObject);

    }

    @Override
    public AsynchReply runAgentTaskTarget(
            Client.ServiceEnum service,
            String searchPath,
            ParameterValue[] parametervalues,
            Option[] optionValues)
            throws LocalizableException {
        // Each target run is recorded as a BiBusRunSpec with the step's BiBus header, so specs
        // keeps the order in which targets were run.
        BiBusRunSpec spec = new BiBusRunSpec(this.step.getHeaders().getBiBusHeader());
        spec.options = optionValues;
        spec.parameters = parametervalues;
        spec.searchPath = searchPath;
        specs.add(spec);

        // the run is only recorded here; no reply is returned
        return null;
    }

    /**
     * return the first collected run spec
     * 
     * @return run spec
     */
    protected BiBusRunSpec getRunSpec() {
        // Throws IndexOutOfBoundsException when no target has run since specs was last cleared.
        BiBusRunSpec rs = specs.get(0);
        return rs;
    }

    /**
     * @return the run specs
     */
    public List<BiBusRunSpec> getRunSpecs() {
        // The live list is returned, and the next doActions or reset empties it.
        return specs;
    }

    @Override
    public void reset() {
        specs.clear();
        super.reset();
    }

    /**
     * This post processing method is used to store the agentTaskDefinitionName with
     * an agent task that uses the QueueAction to queue its tasks.
     *
     * @param records array of task records
     * @throws TaskPersistLayerException a problem occurred while adding the agent
     *                                   task name details
     */
    protected void addAgentTaskNameHistoryDetails(TaskPersistLayer.TaskRecords records[])
            throws TaskPersistLayerException, IllegalArgumentException {
        // Records are matched back to tasks by search path, not by position.
        SpecRecordMap specRecordMap = new SpecRecordMap(m_runSpec.getAllTasks(), records);
        SpecRecord[] specRecords = specRecordMap.getSpecRecords();
        for (SpecRecord specRecord : specRecords) {
            TseRunSpec.Task task = specRecord.runSpecTask;
            TaskRecord record = specRecord.TseRecords.taskRecord;
            // The property is keyed by the record's task id, so it can only be written after
            // addTasksAndReturnAll has created the records.
            String eventID = record.getTaskId().getID();
            BaseStepObject parent = task.step.getParent();
            if (parent instanceof AgentTask) {
                AgentTask parentTask = (AgentTask) parent;
                // Only tasks whose parent agent task wraps an AgentTaskDefinition get the
                // property, which holds that definition's name.
                if (parentTask.getBaseClass() instanceof AgentTaskDefinition) {
                    AgentTaskDefinition taskDef = (AgentTaskDefinition) parentTask.getBaseClass();
                    String name = taskDef.getDefaultName().getValue();
                    TaskPropertyRecord.addProperty(
                        TaskID.fromEventId(eventID),
                        "agentTaskDefinitionName",
                        name);
                }
            }
        }

    }

    /**
     * Queues the completed runspec into the TSE.
     *
     * @param agent agent
     * @throws TaskPersistLayerException a problem occurred queueing the tasks
     */
    protected void queueAgentTasks(BaseAgent agent) throws TaskPersistLayerException {
        // No need to do anything if the m_runSpec was not created.
        if (m_runSpec.isEmpty()) {
            // isEmpty counts only top-level tasks, so a run spec holding only child tasks also
            // queues nothing.
            return;
        }

        // Let all tasks do anything that needs to be done before queueing the task.
        for (Iterator<TseRunSpec.Task> iter = m_runSpec.getAllTasks().iterator(); iter.hasNext();) {
            // Every task, children included, gets preQueueTask before anything is queued.
            TseRunSpec.Task task = iter.next();
            if (task.step instanceof BaseAgentTaskTarget) {
                ((BaseAgentTaskTarget) task.step).preQueueTask((BiBusRunSpec) task.spec.getTask());
            }
        }

        // now queue the tasks.
        SequenceSpec[] spec = new SequenceSpec[m_runSpec.size()];
        // Only top-level specs are passed. Child specs travel inside their parent's SequenceSpec.
        int pos = 0;
        // iterator() runs processDependencies, so every spec has its id and dependency ids set
        // before the persist layer receives it.
        for (Iterator<TseRunSpec.Task> iter = m_runSpec.iterator(); iter.hasNext();) {
            spec[pos++] = iter.next().spec;
        }

        TaskPersistLayer.TaskRecords[] records = TaskPersistLayer.getInstance().addTasksAndReturnAll(agent.getParentTaskID(), spec, true, false);
        addAgentTaskNameHistoryDetails(records);
    }

    /**
     * Pairs a task from m_runSpec with the records the persist layer returned for it.
     */
    private class SpecRecord {

        /**
         * run spec task
         */
        public TseRunSpec.Task runSpecTask;
        /**
         * task records
         */
        public TaskPersistLayer.TaskRecords TseRecords;

    }

    private class SpecRecordMap {

        /**
         * spec record map
         */
        private Map<String, SpecRecord> specRecordMap = new HashMap<String,SpecRecord>();

        /**
         * constructor
         * 
         * @param runSpectasks run spec list
         * @param records      task records
         */
        public SpecRecordMap(List<TseRunSpec.Task> runSpectasks, TaskPersistLayer.TaskRecords records[]) {
            // Records whose run spec is not a BiBusRunSpec are left out. When two records share a
            // search path, only the later one is kept.
            for (TaskPersistLayer.TaskRecords taskRecord : records) {
                TaskRunSpec spec = taskRecord.taskRecord.getRunSpec();
                if (spec instanceof BiBusRunSpec) {
                    BiBusRunSpec biBusSpec = ((BiBusRunSpec) spec);
                    SpecRecord specrecord = new SpecRecord();
                    specrecord.TseRecords = taskRecord;
                    specRecordMap.put(biBusSpec.searchPath, specrecord);
                }
            }
            // A task with no matching record is ignored, and a record with no matching task keeps
            // a null runSpecTask.
            for (TseRunSpec.Task runSpecTask : runSpectasks) {
                String searchpath = runSpecTask.step.getSearchPath();
                SpecRecord specrecord = specRecordMap.get(searchpath);
                if (specrecord != null) {
                    specrecord.runSpecTask = runSpecTask;
                }

            }
        }

        /**
         * @return array of spec records
         */
        public SpecRecord[] getSpecRecords() {
            return specRecordMap.values().toArray(new SpecRecord[specRecordMap.size()]);
        }

    }

    /**
     * @return the run spec
     */
    public TseRunSpec getTseRunSpec() {
        return m_runSpec;
    }

}
