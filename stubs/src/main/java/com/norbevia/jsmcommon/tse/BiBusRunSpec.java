// Stand-in for the platform's run description of a task that runs an object through a platform service.
package com.norbevia.jsmcommon.tse;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;

/**
 * A task that runs the object at {@link #searchPath} with the parameters and options, as the
 * user of the header; the run commands are done around the run.
 */
public class BiBusRunSpec extends TaskRunSpec {

    private static final long serialVersionUID = 1L;

    /** The header (user, locale, routing) the task is run with. */
    public BiBusHeader header;
    /** The path of the object to run. */
    public String searchPath;
    public ParameterValue[] parameters;
    public Option[] options;
    /** Commands done around the run (saving its output path, setting parameters, ...). */
    public CmdSpec[] runCommands;
    /** The monitor event of the run, once it ran; null while queued. */
    public String eventID;

    public BiBusRunSpec(BiBusHeader header) {
        this.header = header;
    }
}
