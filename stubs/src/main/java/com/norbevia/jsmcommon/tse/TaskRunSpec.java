// Stand-in for the platform's description of what a queued task runs.
package com.norbevia.jsmcommon.tse;

import java.io.Serializable;

/**
 * What a queued task runs; the kind of task decides the subclass.
 */
public abstract class TaskRunSpec implements Serializable {

    private static final long serialVersionUID = 1L;
}
