// Stand-in for the platform's task queue store (in memory here): queued tasks, their states, properties and history.
package com.norbevia.jsmcommon.tse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

/**
 * The task queue. Tasks are queued under a parent task (the run that queues them) and kept in
 * memory with their state, their properties and the history details of their runs. Each queued
 * task is also logged, one line per task.
 */
public final class TaskPersistLayer {

    /** One record returned by {@link TaskPersistLayer#addTasksAndReturnAll}. */
    public static class TaskRecords {
        public TaskRecord taskRecord;

        TaskRecords(TaskRecord taskRecord) {
            this.taskRecord = taskRecord;
        }
    }

    /** Message key of the line logged per queued task: {0} id, {1} parent, {2} search path, {3} parameters, {4} options. */
    private static final I18NCode TSE_TASK_QUEUED = new I18NCode("TSE_TASK_QUEUED", "Server");

    private static final TaskPersistLayer INSTANCE = new TaskPersistLayer();

    private final Map<TaskID, TaskRecord> records = new LinkedHashMap<TaskID, TaskRecord>();
    private final Map<TaskID, TaskStatus> states = new HashMap<TaskID, TaskStatus>();
    private final Map<TaskID, List<TaskID>> children = new HashMap<TaskID, List<TaskID>>();
    private final Map<TaskID, Map<String, List<String>>> properties = new HashMap<TaskID, Map<String, List<String>>>();
    private final Map<TaskID, List<BaseHistoryDetail>> histories = new HashMap<TaskID, List<BaseHistoryDetail>>();
    private long lastTaskNumber;

    private TaskPersistLayer() {
    }

    public static TaskPersistLayer getInstance() {
        return INSTANCE;
    }

    /**
     * Queues the specs, and the specs under them, under the parent task. A spec's children are
     * queued under the spec's own task. Each new task is PENDING.
     *
     * @param parentId        the task the new tasks are queued under (null: none)
     * @param specs           the tasks to queue, in order
     * @param returnChildren  true: return the records of the children too; false: only those of the specs
     * @param replaceExisting true: the parent's tasks queued earlier are removed first
     * @return the new records, each spec followed by the records of its children
     */
    public TaskRecords[] addTasksAndReturnAll(TaskID parentId, SequenceSpec[] specs, boolean returnChildren,
            boolean replaceExisting) throws TaskPersistLayerException {
        if (specs == null) {
            throw new TaskPersistLayerException("No tasks were given to queue.");
        }
        // Every spec with its parent spec, parents before children.
        List<SequenceSpec> all = new ArrayList<SequenceSpec>();
        Map<SequenceSpec, SequenceSpec> parentSpecs = new IdentityHashMap<SequenceSpec, SequenceSpec>();
        for (int i = 0; i < specs.length; i++) {
            collect(specs[i], null, all, parentSpecs);
        }
        Map<String, SequenceSpec> specsById = new HashMap<String, SequenceSpec>();
        for (SequenceSpec spec : all) {
            if (spec.getId() != null) {
                specsById.put(spec.getId(), spec);
            }
        }
        for (SequenceSpec spec : all) {
            String[] dependentIds = spec.getDependentIds();
            for (int i = 0; i < dependentIds.length; i++) {
                if (!specsById.containsKey(dependentIds[i])) {
                    throw new TaskPersistLayerException("Task " + spec.getId() + " depends on task "
                            + dependentIds[i] + ", which is not among the tasks queued with it.");
                }
            }
        }
        // The object each task runs is looked up before the store is touched.
        Map<SequenceSpec, String[]> objects = new IdentityHashMap<SequenceSpec, String[]>();
        for (SequenceSpec spec : all) {
            objects.put(spec, lookUpObject(spec.getTask()));
        }

        List<TaskRecords> result = new ArrayList<TaskRecords>();
        synchronized (this) {
            if (replaceExisting && parentId != null) {
                for (TaskID child : childIds(parentId)) {
                    remove(child);
                }
                children.remove(parentId);
            }
            Map<SequenceSpec, TaskID> ids = new IdentityHashMap<SequenceSpec, TaskID>();
            for (SequenceSpec spec : all) {
                ids.put(spec, TaskID.create("tse" + (++lastTaskNumber)));
            }
            for (SequenceSpec spec : all) {
                SequenceSpec parentSpec = parentSpecs.get(spec);
                TaskID parent = parentSpec == null ? parentId : ids.get(parentSpec);
                String[] dependentIds = spec.getDependentIds();
                TaskID[] dependsOn = new TaskID[dependentIds.length];
                for (int i = 0; i < dependentIds.length; i++) {
                    dependsOn[i] = ids.get(specsById.get(dependentIds[i]));
                }
                String[] object = objects.get(spec);
                TaskRecord record = new TaskRecord(ids.get(spec), parent, spec.getTask(), object[0], object[1],
                        spec.getType(), nextStep(parent, spec.getType()), spec.isStopOnError(), dependsOn);
                records.put(record.getTaskId(), record);
                states.put(record.getTaskId(), TaskStatus.PENDING);
                if (parent != null) {
                    List<TaskID> siblings = children.get(parent);
                    if (siblings == null) {
                        siblings = new ArrayList<TaskID>();
                        children.put(parent, siblings);
                    }
                    siblings.add(record.getTaskId());
                }
                log(record);
                if (returnChildren || parentSpec == null) {
                    result.add(new TaskRecords(record));
                }
            }
        }
        return result.toArray(new TaskRecords[result.size()]);
    }

    /**
     * Records the task of a run that its caller (the monitor service) posts to a service: a task
     * without parent, under the id of the run's event, running the object the spec names. The
     * tasks the run queues go under it. A task the queue holds under that id is left as it is.
     *
     * @return true when the task was recorded
     */
    public boolean addRun(TaskID taskId, BiBusRunSpec spec) {
        String[] object = lookUpObject(spec);
        synchronized (this) {
            if (records.containsKey(taskId)) {
                return false;
            }
            records.put(taskId, new TaskRecord(taskId, null, spec, object[0], object[1], SequenceSpec.SEQ_NEW, 1,
                    false, new TaskID[0]));
            states.put(taskId, TaskStatus.EXECUTING);
            return true;
        }
    }

    /** Sets the state of a queued task (the service running the queue reports its progress here). */
    public synchronized void setStatus(TaskID taskId, TaskStatus status) throws TaskPersistLayerException {
        if (!records.containsKey(taskId)) {
            throw new TaskPersistLayerException("There is no queued task " + taskId + ".");
        }
        states.put(taskId, status);
    }

    synchronized TaskRecord find(TaskID taskId) {
        return records.get(taskId);
    }

    synchronized TaskStatus getStatus(TaskID taskId) {
        return states.get(taskId);
    }

    /** The tasks queued under the task, in queue order. */
    synchronized List<TaskRecord> getChildren(TaskID taskId) {
        List<TaskRecord> result = new ArrayList<TaskRecord>();
        for (TaskID child : childIds(taskId)) {
            result.add(records.get(child));
        }
        return result;
    }

    synchronized void addProperty(TaskID taskId, String name, String value) {
        Map<String, List<String>> taskProperties = properties.get(taskId);
        if (taskProperties == null) {
            taskProperties = new LinkedHashMap<String, List<String>>();
            properties.put(taskId, taskProperties);
        }
        List<String> values = taskProperties.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            taskProperties.put(name, values);
        }
        values.add(value);
    }

    /** The values of the task's property, in the order they were added; empty if it has none. */
    synchronized String[] getPropertyValues(TaskID taskId, String name) {
        Map<String, List<String>> taskProperties = properties.get(taskId);
        List<String> values = taskProperties == null ? null : taskProperties.get(name);
        return values == null ? new String[0] : values.toArray(new String[values.size()]);
    }

    synchronized void addHistory(TaskID taskId, BaseHistoryDetail[] details) {
        List<BaseHistoryDetail> history = histories.get(taskId);
        if (history == null) {
            history = new ArrayList<BaseHistoryDetail>();
            histories.put(taskId, history);
        }
        history.addAll(Arrays.asList(details));
    }

    synchronized BaseHistoryDetail[] getHistory(TaskID taskId) {
        List<BaseHistoryDetail> history = histories.get(taskId);
        return history == null ? new BaseHistoryDetail[0] : history.toArray(new BaseHistoryDetail[history.size()]);
    }

    private List<TaskID> childIds(TaskID taskId) {
        List<TaskID> ids = children.get(taskId);
        return ids == null ? new ArrayList<TaskID>() : new ArrayList<TaskID>(ids);
    }

    /** Removes the task and everything queued under it. */
    private void remove(TaskID taskId) {
        for (TaskID child : childIds(taskId)) {
            remove(child);
        }
        records.remove(taskId);
        states.remove(taskId);
        children.remove(taskId);
        properties.remove(taskId);
        histories.remove(taskId);
    }

    /** The step of a new task under the parent: the last step for SEQ_SAME, else the one after it. */
    private int nextStep(TaskID parent, SequenceSpec.SeqType type) {
        int lastStep = 0;
        List<TaskID> siblings = parent == null ? null : children.get(parent);
        if (siblings != null && !siblings.isEmpty()) {
            lastStep = records.get(siblings.get(siblings.size() - 1)).getStep();
        }
        return type == SequenceSpec.SEQ_SAME && lastStep > 0 ? lastStep : lastStep + 1;
    }

    private static void collect(SequenceSpec spec, SequenceSpec parent, List<SequenceSpec> all,
            Map<SequenceSpec, SequenceSpec> parentSpecs) throws TaskPersistLayerException {
        if (spec == null || spec.getTask() == null) {
            throw new TaskPersistLayerException("A task to queue has nothing to run.");
        }
        all.add(spec);
        if (parent != null) {
            parentSpecs.put(spec, parent);
        }
        for (SequenceSpec child : spec.getChildren()) {
            collect(child, spec, all, parentSpecs);
        }
    }

    /**
     * The class and store id of the object a task runs, asked of the content manager as the
     * task's user: {objectClass, storeID}, each null when it can't be found.
     */
    private static String[] lookUpObject(TaskRunSpec task) {
        String[] object = new String[2];
        if (!(task instanceof BiBusRunSpec) || ((BiBusRunSpec) task).searchPath == null) {
            return object;
        }
        BiBusRunSpec spec = (BiBusRunSpec) task;
        BiBusHeader header = spec.header != null ? spec.header : new BiBusHeader();
        ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(header));
        try {
            BaseClass[] found = cm.query(spec.searchPath, new PropEnum[] { PropEnum.objectClass, PropEnum.storeID },
                    new Sort[0], new QueryOptions());
            if (found != null && found.length > 0 && found[0] != null) {
                if (found[0].getObjectClass() != null && found[0].getObjectClass().getValue() != null) {
                    object[0] = found[0].getObjectClass().getValue().getValue();
                }
                if (found[0].getStoreID() != null && found[0].getStoreID().getValue() != null) {
                    object[1] = found[0].getStoreID().getValue().get_value();
                }
            }
        } catch (SDKClientException e) {
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug("Task queue: the object at [" + spec.searchPath
                    + "] was not found: " + e.getMessage());
        } catch (EMFSecurityException e) {
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug("Task queue: the object at [" + spec.searchPath
                    + "] may not be read: " + e.getMessage());
        } finally {
            cm.close();
        }
        return object;
    }

    private static void log(TaskRecord record) {
        String searchPath = null;
        String parameters = "[]";
        String options = "[]";
        if (record.getRunSpec() instanceof BiBusRunSpec) {
            BiBusRunSpec spec = (BiBusRunSpec) record.getRunSpec();
            searchPath = spec.searchPath;
            parameters = describe(spec.parameters);
            options = describe(spec.options);
        }
        SDSLogger.getLogger(JSMCommonCategory.AUDIT).log(SDSLevel.INFO, TSE_TASK_QUEUED, new Object[] {
            record.getTaskId(), record.getParentId(), searchPath, parameters, options });
    }

    /** Parameters as name=[use values]. */
    private static String describe(ParameterValue[] parameters) {
        List<String> described = new ArrayList<String>();
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            List<String> uses = new ArrayList<String>();
            ParmValueItem[] items = parameters[i].getValue();
            for (int j = 0; items != null && j < items.length; j++) {
                uses.add(items[j] instanceof SimpleParmValueItem ? ((SimpleParmValueItem) items[j]).getUse()
                        : String.valueOf(items[j]));
            }
            described.add(parameters[i].getName() + "=" + uses);
        }
        return described.toString();
    }

    /** Options as name=value, read through their getName() and getValue() (isValue() for booleans). */
    private static String describe(Option[] options) {
        List<String> described = new ArrayList<String>();
        for (int i = 0; options != null && i < options.length; i++) {
            if (options[i] != null) {
                Object value = property(options[i], "getValue");
                if (value == null) {
                    value = property(options[i], "isValue");
                }
                described.add(property(options[i], "getName") + "=" + text(value));
            }
        }
        return described.toString();
    }

    /** A value as text: arrays item by item, a bean without a toString of its own (a memo part) by its properties. */
    private static String text(Object value) {
        if (value instanceof Object[]) {
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < ((Object[]) value).length; i++) {
                items.add(text(((Object[]) value)[i]));
            }
            return items.toString();
        }
        if (value == null || !Object.class.equals(declaringToString(value))) {
            return String.valueOf(value);
        }
        List<String> getters = new ArrayList<String>();
        Method[] methods = value.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            String name = methods[i].getName();
            if (methods[i].getParameterTypes().length == 0 && methods[i].getDeclaringClass() != Object.class
                    && (name.startsWith("get") && name.length() > 3 || name.startsWith("is") && name.length() > 2)) {
                getters.add(name);
            }
        }
        Collections.sort(getters);
        List<String> described = new ArrayList<String>();
        for (int i = 0; i < getters.size(); i++) {
            Object property = property(value, getters.get(i));
            if (property != null) {
                String name = getters.get(i).substring(getters.get(i).startsWith("is") ? 2 : 3);
                described.add(Character.toLowerCase(name.charAt(0)) + name.substring(1) + "=" + text(property));
            }
        }
        return value.getClass().getSimpleName() + described;
    }

    private static Class<?> declaringToString(Object value) {
        try {
            return value.getClass().getMethod("toString").getDeclaringClass();
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object property(Object bean, String getter) {
        try {
            Method method = bean.getClass().getMethod(getter);
            return method.invoke(bean);
        } catch (Exception e) {
            return null;
        }
    }
}
