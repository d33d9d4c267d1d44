// Stand-in for the platform's table of task states, read by parent.
package com.norbevia.jsmcommon.tse;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks queued under a task, with their sequence steps.
 */
public final class TaskStateTable {

    /** A task queued under another one, and its sequence step there. */
    public static class StepInfo {
        public TaskID taskId;
        public int step;

        StepInfo(TaskID taskId, int step) {
            this.taskId = taskId;
            this.step = step;
        }
    }

    private TaskStateTable() {
    }

    /**
     * The tasks queued under the task, in queue order.
     *
     * @param status only the tasks in this state; null: all
     */
    public static StepInfo[] getChildren(TaskID taskId, TaskStatus status) {
        TaskPersistLayer store = TaskPersistLayer.getInstance();
        List<StepInfo> steps = new ArrayList<StepInfo>();
        for (TaskRecord child : store.getChildren(taskId)) {
            if (status == null || status == store.getStatus(child.getTaskId())) {
                steps.add(new StepInfo(child.getTaskId(), child.getStep()));
            }
        }
        return steps.toArray(new StepInfo[steps.size()]);
    }
}
