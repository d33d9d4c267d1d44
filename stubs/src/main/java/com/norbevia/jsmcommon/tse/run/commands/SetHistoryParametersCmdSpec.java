// Stand-in for the platform's run command that fills history-topic parameters from the parent run's history.
package com.norbevia.jsmcommon.tse.run.commands;

/**
 * Before the task runs, the parameters whose values are history topic names
 * ({@link com.norbevia.jsmcommon.tse.HistoryTopicsEnum}) get the values of those topics from the
 * history of the parent run.
 */
public class SetHistoryParametersCmdSpec extends CmdSpec {

    private static final long serialVersionUID = 1L;
}
