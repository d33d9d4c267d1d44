// Stand-in for the platform's task queue identifier of a task (the id of its monitor event).
package com.norbevia.jsmcommon.tse;

import java.io.Serializable;

/**
 * Identifies a task in the task queue. A task's id is also the event id the monitor service
 * shows for its run, so both forms make the same TaskID.
 */
public final class TaskID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    private TaskID(String id) {
        if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("A task id must not be empty.");
        }
        this.id = id;
    }

    /** The TaskID of the given task id. */
    public static TaskID create(String id) {
        return new TaskID(id);
    }

    /** The TaskID of the task whose run is the given monitor event. */
    public static TaskID fromEventId(String eventId) {
        return new TaskID(eventId);
    }

    public String getID() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TaskID && ((TaskID) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
