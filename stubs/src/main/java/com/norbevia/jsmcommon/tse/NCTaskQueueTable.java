// Stand-in for the platform's task queue table, read side.
package com.norbevia.jsmcommon.tse;

/**
 * Looks queued tasks up by id.
 */
public final class NCTaskQueueTable {

    private static final NCTaskQueueTable INSTANCE = new NCTaskQueueTable();

    private NCTaskQueueTable() {
    }

    public static NCTaskQueueTable getInstance() {
        return INSTANCE;
    }

    /**
     * The record of the task, or null if it is not queued.
     *
     * @param withRunSpec false: the record is returned without its run spec
     */
    public TaskRecord find(TaskID taskId, boolean withRunSpec) {
        TaskRecord record = TaskPersistLayer.getInstance().find(taskId);
        if (record == null || withRunSpec) {
            return record;
        }
        return record.withoutRunSpec();
    }
}
