// Stand-in for the platform's run command that saves the path of a report's output in a task variable.
package com.norbevia.jsmcommon.tse.run.commands;

import com.norbevia.jsmcommon.tse.TaskID;

/**
 * After the report runs, saves the search path of its output in the variable of the task
 * (where later tasks refer to it as ?variable?).
 */
public class SaveReportPathCmdSpec extends CmdSpec {

    private static final long serialVersionUID = 1L;

    /** The variable that gets the output's search path. */
    public String reportVar;
    /** The id of the task that holds the variable. */
    public String taskID;

    public SaveReportPathCmdSpec(String reportVar, TaskID taskID) {
        this.reportVar = reportVar;
        this.taskID = taskID.toString();
    }
}
