// Stand-in for the platform's monitor event queries: answers them from the task queue's records.
package com.norbevia.standin.reports;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailEventRecord;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.jsmcommon.tse.TaskStatus;

/**
 * An event query ({@code <queryEventSpecification>} with {@code <scope><eventID>id</eventID></scope>}
 * or {@code <scope><parentEventID>id</parentEventID></scope>}, and {@code <sort><order>}) answered
 * from the task queue: an event is a queued task (its id is the event id), the runnable is the
 * object its run spec names (read from the content manager), the status its task state
 * ("pending", "executing", "succeeded", "failed"), the history details those kept with it.
 */
final class EventQueries {

    private static final PropEnum[] RUNNABLE_PROPS = { PropEnum.searchPath, PropEnum.storeID, PropEnum.defaultName,
        PropEnum.name, PropEnum.objectClass };

    private EventQueries() {
    }

    /** The event records the query asks for, in queue order (reversed for a descending sort). */
    static AsynchDetail[] answer(String specification, JobBiBusHeaders headers) throws SDKClientException {
        Element root = parse(specification);
        Element scope = root.element("scope");
        Element eventId = scope == null ? null : scope.element("eventID");
        Element parentId = scope == null ? null : scope.element("parentEventID");
        List<TaskRecord> records = new ArrayList<TaskRecord>();
        if (eventId != null && eventId.getTextTrim().length() > 0) {
            TaskRecord record = NCTaskQueueTable.getInstance().find(TaskID.fromEventId(eventId.getTextTrim()), true);
            if (record != null) {
                records.add(record);
            }
        } else if (parentId != null && parentId.getTextTrim().length() > 0) {
            TaskStateTable.StepInfo[] children = TaskStateTable.getChildren(TaskID.fromEventId(parentId.getTextTrim()), null);
            for (int i = 0; i < children.length; i++) {
                records.add(NCTaskQueueTable.getInstance().find(children[i].taskId, true));
            }
        } else {
            throw new SDKClientException("The event query has no scope (eventID or parentEventID).");
        }
        Element sort = root.element("sort");
        Element order = sort == null ? null : sort.element("order");
        if (order != null && order.getTextTrim().equals("descending")) {
            Collections.reverse(records);
        }
        List<AsynchDetail> details = new ArrayList<AsynchDetail>();
        for (TaskRecord record : records) {
            details.add(eventRecord(record, headers));
        }
        return details.toArray(new AsynchDetail[details.size()]);
    }

    private static AsynchDetailEventRecord eventRecord(TaskRecord record, JobBiBusHeaders headers)
            throws SDKClientException {
        AsynchDetailEventRecord event = new AsynchDetailEventRecord();
        event.setEventID(record.getTaskId().getID());
        TaskStatus status = statusOf(record);
        event.setStatus(status == null ? null : status.name().toLowerCase(Locale.ENGLISH));
        BaseClass runnable = runnableOf(record, headers);
        event.setRunnable(runnable == null ? null : new BaseClass[] { runnable });
        try {
            event.setHistoryDetails(new TaskHistoryDetailRecord(record.getTaskId()).readAll());
        } catch (TaskPersistLayerException e) {
            throw new SDKClientException("The history of event " + record.getTaskId() + " can't be read: " + e.getMessage(), e);
        }
        return event;
    }

    /** The task's state, found among its parent's tasks by state; null for a task queued without a parent. */
    private static TaskStatus statusOf(TaskRecord record) {
        if (record.getParentId() == null) {
            return null;
        }
        TaskStatus[] states = TaskStatus.values();
        for (int s = 0; s < states.length; s++) {
            TaskStateTable.StepInfo[] tasks = TaskStateTable.getChildren(record.getParentId(), states[s]);
            for (int i = 0; i < tasks.length; i++) {
                if (tasks[i].taskId.equals(record.getTaskId())) {
                    return states[s];
                }
            }
        }
        return null;
    }

    /** The object the task runs, as the task's user (else the asker) reads it; null if it is not found. */
    private static BaseClass runnableOf(TaskRecord record, JobBiBusHeaders headers) {
        String path = null;
        BiBusHeader header = null;
        if (record.getTaskStoreId() != null) {
            path = "storeID('" + record.getTaskStoreId() + "')";
        }
        if (record.getRunSpec() instanceof BiBusRunSpec) {
            BiBusRunSpec spec = (BiBusRunSpec) record.getRunSpec();
            header = spec.header;
            path = path != null ? path : spec.searchPath;
        }
        if (path == null) {
            return null;
        }
        ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(
                header != null ? new JobBiBusHeaders(header) : headers);
        try {
            BaseClass[] found = cm.query(path, RUNNABLE_PROPS, new Sort[0], new QueryOptions());
            return found == null || found.length == 0 ? null : found[0];
        } catch (SDKClientException e) {
            return null;
        } catch (EMFSecurityException e) {
            return null;
        } finally {
            cm.close();
        }
    }

    private static Element parse(String specification) throws SDKClientException {
        try {
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(new StringReader(specification == null ? "" : specification));
            Element root = document.getRootElement();
            if (!root.getName().equals("queryEventSpecification")) {
                throw new SDKClientException("The monitor service stand-in answers event queries"
                        + " (queryEventSpecification), not " + root.getName() + ".");
            }
            return root;
        } catch (DocumentException e) {
            throw new SDKClientException("The monitor specification can't be read: " + e.getMessage(), e);
        } catch (SAXException e) {
            throw new SDKClientException("The monitor specification can't be read: " + e.getMessage(), e);
        }
    }
}
