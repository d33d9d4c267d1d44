// Stand-in for the platform's run command that gives a task the state of the task that carries it.
package com.norbevia.jsmcommon.tse.run.commands;

import com.norbevia.jsmcommon.tse.TaskID;

/**
 * When the task that carries it ends, the named task takes its state (so a run waits for the
 * outcome of, e.g., a human task).
 */
public class SetTaskStateCmdSpec extends CmdSpec {

    private static final long serialVersionUID = 1L;

    /** The id of the task whose state is set. */
    public String taskID;

    public SetTaskStateCmdSpec(TaskID taskID) {
        this.taskID = taskID.toString();
    }
}
