// Stand-in for the platform's run command that adds the parent run's history as parameters.
package com.norbevia.jsmcommon.tse.run.commands;

/**
 * Before the task runs, one parameter per history topic
 * ({@link com.norbevia.jsmcommon.tse.HistoryTopicsEnum}) is added with the topic's value from the
 * history of the parent run (for memos and news items, which take no declared parameters).
 */
public class AddHistoryParametersCmdSpec extends CmdSpec {

    private static final long serialVersionUID = 1L;
}
