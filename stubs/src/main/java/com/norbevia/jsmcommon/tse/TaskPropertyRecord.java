// Stand-in for the platform's named properties kept with a queued task.
package com.norbevia.jsmcommon.tse;

/**
 * Named values kept with a task; a name may hold several values.
 */
public final class TaskPropertyRecord {

    private TaskPropertyRecord() {
    }

    /** Adds a value to the task's property of that name. */
    public static void addProperty(TaskID taskId, String name, String value) {
        TaskPersistLayer.getInstance().addProperty(taskId, name, value);
    }

    /** The values of the task's property, in the order they were added; empty if it has none. */
    public static Object[] getValues(TaskID taskId, String name) throws TaskPersistLayerException {
        if (taskId == null || name == null) {
            throw new TaskPersistLayerException("A task property is read by task id and name; one of them is missing.");
        }
        return TaskPersistLayer.getInstance().getPropertyValues(taskId, name);
    }
}
