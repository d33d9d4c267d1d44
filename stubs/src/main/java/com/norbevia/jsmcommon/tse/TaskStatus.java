// Stand-in for the platform's states of a queued task.
package com.norbevia.jsmcommon.tse;

/**
 * The state of a task in the task queue.
 */
public enum TaskStatus {
    /** Queued, waiting to be run. */
    PENDING,
    /** Being run. */
    EXECUTING,
    /** Ran to the end. */
    SUCCEEDED,
    /** Ran and failed. */
    FAILED
}
