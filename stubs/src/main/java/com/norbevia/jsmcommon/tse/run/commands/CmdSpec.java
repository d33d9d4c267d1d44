// Stand-in for the platform's command done by the task queue around a task's run.
package com.norbevia.jsmcommon.tse.run.commands;

import java.io.Serializable;

/**
 * A command the task queue does around the run of the task that carries it
 * ({@link com.norbevia.jsmcommon.tse.BiBusRunSpec#runCommands}).
 */
public abstract class CmdSpec implements Serializable {

    private static final long serialVersionUID = 1L;
}
