// Stand-in for the platform's history details kept with a task's run.
package com.norbevia.jsmcommon.tse;

import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;

/**
 * The history details of one task's run.
 */
public class TaskHistoryDetailRecord {

    private final TaskID taskId;

    public TaskHistoryDetailRecord(TaskID taskId) {
        this.taskId = taskId;
    }

    /** Adds details to the run's history (the service that runs the task reports them here). */
    public void add(BaseHistoryDetail[] details) {
        TaskPersistLayer.getInstance().addHistory(taskId, details);
    }

    /** All the run's history details, in the order they were added. */
    public BaseHistoryDetail[] readAll() throws TaskPersistLayerException {
        if (taskId == null) {
            throw new TaskPersistLayerException("No task was given to read the history of.");
        }
        return TaskPersistLayer.getInstance().getHistory(taskId);
    }
}
