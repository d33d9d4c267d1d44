// Stand-in for the platform's factory of task queue objects.
package com.norbevia.jsmcommon.tse;

/**
 * Makes the task queue's record objects.
 */
public final class TSEObjectFactory {

    private static final TSEObjectFactory INSTANCE = new TSEObjectFactory();

    private TSEObjectFactory() {
    }

    public static TSEObjectFactory getInstance() {
        return INSTANCE;
    }

    /** An empty state record, to look task states up with. */
    public TaskStateRecord createTaskStateRecord() {
        return new TaskStateRecord();
    }
}
