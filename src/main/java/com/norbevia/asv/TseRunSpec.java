package com.norbevia.asv;

import com.norbevia.jsmcommon.tse.SequenceSpec;
import com.norbevia.jsmcommon.util.HashList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * TSE run specification
 */
public final class TseRunSpec {

    /**
     * Top-level tasks only. Tasks added with a parent spec go to childTasks and are reached
     * through their parent's SequenceSpec children, so size() and isEmpty() ignore them.
     */
    ArrayList<Task> orderedList = new ArrayList<>();
    ArrayList<Task> childTasks = new ArrayList<>();

    /**
     * Represents a task to be persisted (i.e. stored in the database)
     */
    public static class Task {

        /**
         * Sequence spec
         */
        public final SequenceSpec spec;

        /**
         * Step object
         */
        public final BaseStepObject step;

        /**
         * Constructor
         * 
         * @param step Step
         * @param spec Sequence spec
         */
        Task(BaseStepObject step, SequenceSpec spec) {
            this.spec = spec;
            this.step = step;
        }
    }

    /**
     * Add a new task
     * 
     * @param step task to be added
     * @param spec sequence spec
     * @return new Task
     */
    public Task addTask(BaseStepObject step, SequenceSpec spec) {
        return addTask(step, spec, null);
    }

    /**
     * Add a new task, specifying parent
     * 
     * @param step       step
     * @param spec       sequence spec for step
     * @param parentSpec sequence spec of the parent to the step's sequence spec
     * @return new Task
     */
    public Task addTask(BaseStepObject step, SequenceSpec spec, SequenceSpec parentSpec) {
        Task def = new Task(step, spec);
        if (parentSpec != null) {
            // Linking the spec into the parent is what lets getAllChildTasks, and the queued
            // parent spec, find this child later.
            parentSpec.AddChild(spec);
            childTasks.add(def);
        } else {
            orderedList.add(def);
        }
        return def;
    }

    /**
     * Returns true if the list is empty
     * 
     * @return true if the list is empty
     */
    public boolean isEmpty() {
        return orderedList.size() == 0;
    }

    /**
     * Return the number of items in the list
     * 
     * @return the number of items in the list
     */
    public int size() {
        return orderedList.size();
    }

    /**
     * Processes the dependencies and returns an iterator over the top level tasks.
     * 
     * @return an Iterator.
     */
    public Iterator<Task> iterator() {
        // Ids and dependency ids are reassigned on every call, so values set by an earlier call
        // are overwritten.
        processDependencies();
        return orderedList.iterator();
    }

    /**
     * Gets all the parent and child tasks
     * Used in getting dependent task id's
     * 
     * @return ArrayList of all tasks in the runspec
     */
    public List<Task> getAllTasks() {
        // The order is each top-level task followed by its descendants, and processDependencies
        // turns this position into the task id.
        List<Task> all = new ArrayList<>();
        Iterator<Task> tasks = orderedList.iterator();

        Task task;

        while (tasks.hasNext()) {
            task = tasks.next();
            all.add(task);
            all.addAll(getAllChildTasks(task));
        }

        return all;
    }

    /**
     * Gets a list of all child tasks of the task passed in
     * 
     * @param searchParent The parent of the children to be found
     * @return ArrayList of the children
     */
    public List<Task> getAllChildTasks(Task searchParent) {

        List<Task> all = new ArrayList<>();
        Task parent = searchParent;
        Iterator<SequenceSpec> childSpecs;
        Task childTask = null;

        // Each child spec of the parent is matched, and the task found is followed by its own
        // descendants.
        if (parent.spec.getChildren() != null && parent.spec.getChildren().size() > 0) {

            childSpecs = parent.spec.getChildren().iterator();

            while (childSpecs.hasNext()) {
                childTask = findChildTaskBySequenceSpec(childSpecs.next());

                if (childTask != null) {
                    all.add(childTask);
                    all.addAll(getAllChildTasks(childTask));
                }
            }

        }

        return all;

    }

    /**
     * Finds the task that belongs to the passed in sequence spec
     * 
     * @param spec sequence spec
     * @return the matching child task, or null if none matches
     */
    private Task findChildTaskBySequenceSpec(SequenceSpec spec) {

        Iterator<Task> it = childTasks.iterator();
        Task childTask;

        while (it.hasNext()) {
            childTask = it.next();
            // Matched by reference, not equals(), so the child must carry the same SequenceSpec
            // instance that was linked into its parent.
            if (childTask.spec == spec) {
                return childTask;
            }
        }

        return null;
    }

    /**
     * Set task ID's for parent and child tasks for available tasks, and task ID's
     * that are dependencies for each individual task
     */
    public void processDependencies() {
        String storeId;

        Task task;
        String[] dependentStoreIds;
        HashList tasksByStoreId = new HashList();

        List<Task> allTasks = getAllTasks();

        // Get Store Id's for all tasks
        for (int i = 0; i < allTasks.size(); i++) {

            task = allTasks.get(i);

            // Tasks without a store ID are all filed under the empty key.
            storeId = task.step.getStoreID() != null ? task.step.getStoreID().get_value() : "";

            // Ids are positions in getAllTasks(). For example, three tasks get "0", "1" and "2".
            task.spec.setId(String.valueOf(i));

            tasksByStoreId.put(storeId, task);
        }

        // This is a second pass because a dependency may point to a later task, whose id is only
        // set once the first loop has finished.
        Iterator<Task> tasks = allTasks.iterator();

        while (tasks.hasNext()) {
            task = tasks.next();
            dependentStoreIds = task.step.getDependentStepIds();

            task.spec.setDependentIds(getReplacementDependencyIds(tasksByStoreId, dependentStoreIds));
        }

    }

    /**
     * Returns an array of dependencies, used as a helper method for
     * processDependencies
     * 
     * @param tasksByStoreId    tasks keyed by store id
     * @param dependentStoreIds store ids of the dependencies
     * @return the sequence spec ids of the dependent tasks
     */
    private String[] getReplacementDependencyIds(HashList tasksByStoreId, String[] dependentStoreIds) {

        List<Task> children;
        Task childTask;

        ArrayList<String> childIds = new ArrayList<>();

        // A null array yields an empty result. Null or unknown store IDs are dropped, and a store
        // ID held by several tasks adds the id of each one.
        for (int i = 0; dependentStoreIds != null && i < dependentStoreIds.length; i++) {

            String depStoreId = dependentStoreIds[i];

            if (depStoreId != null && tasksByStoreId.containsKey(depStoreId)) {

                // The HashList value is read as the list of every task put under that store ID.
                children = (List<Task>) tasksByStoreId.get(depStoreId);

                Iterator<Task> childs = children.iterator();

                while (childs.hasNext()) {
                    childTask = childs.next();
                    childIds.add(childTask.spec.getId());
                }
            }
        }

        return (childIds.toArray(new String[] {}));
    }
}
