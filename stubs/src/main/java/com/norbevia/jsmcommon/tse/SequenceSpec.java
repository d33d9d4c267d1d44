// Stand-in for the platform's description of one task to queue and where it runs in the sequence.
package com.norbevia.jsmcommon.tse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A task to queue: what it runs, whether it opens a new sequence step or runs beside the
 * previous task, and the tasks queued under it (its children run after it).
 */
public class SequenceSpec {

    /** How a task takes its place in the sequence of its siblings. */
    public enum SeqType {
        /** Opens a new step: runs after the tasks queued before it. */
        NEW,
        /** Runs in the same step as the task queued before it (in parallel). */
        SAME,
        /** Runs only when its parent task failed. */
        ON_FAILED
    }

    public static final SeqType SEQ_NEW = SeqType.NEW;
    public static final SeqType SEQ_SAME = SeqType.SAME;
    public static final SeqType SEQ_ON_FAILED = SeqType.ON_FAILED;

    private final SeqType type;
    private final TaskRunSpec task;
    private boolean stopOnError;
    private String id;
    private String[] dependentIds = new String[0];
    private final List<SequenceSpec> children = new ArrayList<SequenceSpec>();

    public SequenceSpec(SeqType type, TaskRunSpec task) {
        this.type = type;
        this.task = task;
    }

    public SeqType getType() {
        return type;
    }

    /** What the task runs. */
    public TaskRunSpec getTask() {
        return task;
    }

    /** Whether a failure of this task stops the tasks after it. */
    public void setStopOnError(boolean stopOnError) {
        this.stopOnError = stopOnError;
    }

    public boolean isStopOnError() {
        return stopOnError;
    }

    /** The id of the spec among the specs queued together. */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The ids (see {@link #getId()}) of the specs queued together that this task depends on. */
    public void setDependentIds(String[] dependentIds) {
        this.dependentIds = dependentIds == null ? new String[0] : dependentIds.clone();
    }

    public String[] getDependentIds() {
        return dependentIds.clone();
    }

    /** Queues the spec under this one. */
    public void AddChild(SequenceSpec child) {
        children.add(child);
    }

    /** The specs queued under this one, in the order they were added. */
    public Collection<SequenceSpec> getChildren() {
        return Collections.unmodifiableList(children);
    }
}
