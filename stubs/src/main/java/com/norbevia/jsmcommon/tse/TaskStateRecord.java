// Stand-in for the platform's task state record: a task with its parent and state.
package com.norbevia.jsmcommon.tse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A task with its parent and its state. An empty record (from
 * {@link TSEObjectFactory#createTaskStateRecord()}) is used to look records up.
 */
public class TaskStateRecord {

    public TaskID taskID;
    /** The task it was queued under; null if none is known. */
    public TaskID parentTaskID;
    /** Its state; null for a task that is known only as the parent of queued tasks. */
    public TaskStatus status;

    TaskStateRecord() {
    }

    TaskStateRecord(TaskID taskID) {
        TaskPersistLayer store = TaskPersistLayer.getInstance();
        TaskRecord record = store.find(taskID);
        this.taskID = taskID;
        this.parentTaskID = record == null ? null : record.getParentId();
        this.status = store.getStatus(taskID);
    }

    /**
     * The records of the task's ancestors, the outermost first and its parent last. The
     * outermost one may be a task the queue knows only as a parent (the run that queued the others).
     */
    public TaskStateRecord[] findAncestors(TaskID taskId) {
        List<TaskStateRecord> ancestors = new ArrayList<TaskStateRecord>();
        TaskID parent = new TaskStateRecord(taskId).parentTaskID;
        while (parent != null) {
            TaskStateRecord ancestor = new TaskStateRecord(parent);
            ancestors.add(ancestor);
            parent = ancestor.parentTaskID;
        }
        Collections.reverse(ancestors);
        return ancestors.toArray(new TaskStateRecord[ancestors.size()]);
    }
}
