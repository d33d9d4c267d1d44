// Stand-in for the platform's task queue record of one queued task.
package com.norbevia.jsmcommon.tse;

/**
 * A queued task as the task queue keeps it: its id, its parent, what it runs, the object it
 * runs (class and store id) and its place in the sequence of its siblings.
 */
public class TaskRecord {

    private final TaskID taskId;
    private final TaskID parentId;
    private final TaskRunSpec runSpec;
    private final String objectClass;
    private final String taskStoreId;
    private final SequenceSpec.SeqType sequenceType;
    private final int step;
    private final boolean stopOnError;
    private final TaskID[] dependsOn;

    TaskRecord(TaskID taskId, TaskID parentId, TaskRunSpec runSpec, String objectClass, String taskStoreId,
            SequenceSpec.SeqType sequenceType, int step, boolean stopOnError, TaskID[] dependsOn) {
        this.taskId = taskId;
        this.parentId = parentId;
        this.runSpec = runSpec;
        this.objectClass = objectClass;
        this.taskStoreId = taskStoreId;
        this.sequenceType = sequenceType;
        this.step = step;
        this.stopOnError = stopOnError;
        this.dependsOn = dependsOn;
    }

    /** The same record without its run spec. */
    TaskRecord withoutRunSpec() {
        return new TaskRecord(taskId, parentId, null, objectClass, taskStoreId, sequenceType, step, stopOnError,
                dependsOn);
    }

    public TaskID getTaskId() {
        return taskId;
    }

    /** The task this one was queued under; null for a task queued without a parent. */
    public TaskID getParentId() {
        return parentId;
    }

    public TaskRunSpec getRunSpec() {
        return runSpec;
    }

    /** The class of the object the task runs (e.g. "reportView"); null when it was not found. */
    public String getObjectClass() {
        return objectClass;
    }

    /** The store id of the object the task runs; null when it was not found. */
    public String getTaskStoreId() {
        return taskStoreId;
    }

    public SequenceSpec.SeqType getSequenceType() {
        return sequenceType;
    }

    /** The sequence step (1, 2, ...) among the tasks of the same parent; tasks of one step run side by side. */
    public int getStep() {
        return step;
    }

    public boolean isStopOnError() {
        return stopOnError;
    }

    /** The tasks that must have run before this one. */
    public TaskID[] getDependentTaskIds() {
        return dependsOn.clone();
    }
}
