// Stand-in for the platform's run command that sets a parameter of the task from a task variable.
package com.norbevia.jsmcommon.tse.run.commands;

import com.norbevia.jsmcommon.tse.TaskID;

/**
 * Before the task runs, sets its parameter to the value of a variable of another task.
 */
public class SetParameterCmdSpec extends CmdSpec {

    private static final long serialVersionUID = 1L;

    /** The id of the task that holds the variable. */
    public String taskID;
    public String parameterName;
    public String variableName;
    /** The value used when the variable was never set; null: the parameter is left as it is. */
    public String defaultValue;

    public SetParameterCmdSpec(TaskID taskID, String parameterName, String variableName, String defaultValue) {
        this.taskID = taskID.toString();
        this.parameterName = parameterName;
        this.variableName = variableName;
        this.defaultValue = defaultValue;
    }
}
