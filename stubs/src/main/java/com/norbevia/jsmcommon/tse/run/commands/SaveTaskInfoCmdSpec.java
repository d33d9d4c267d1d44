// Stand-in for the platform's run command that saves a task's run information in a task variable.
package com.norbevia.jsmcommon.tse.run.commands;

import com.norbevia.jsmcommon.tse.TaskID;

/**
 * After the task runs, saves its run information (event id, object, status) in the variable of
 * the task (where later tasks refer to it as ?variable?).
 */
public class SaveTaskInfoCmdSpec extends CmdSpec {

    private static final long serialVersionUID = 1L;

    /** The variable that gets the run information. */
    public String reportVar;
    /** The id of the task that holds the variable. */
    public String taskID;

    public SaveTaskInfoCmdSpec(String reportVar, TaskID taskID) {
        this.reportVar = reportVar;
        this.taskID = taskID.toString();
    }
}
