// Stand-in for the monitor service's side of the runs it posts: each run's event is a task in the task queue.
package com.norbevia.standin.reports;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.pogo.pdk.BIBusEnvelope;

/**
 * The monitor service runs an object as a task of its own and posts the {@code run} to the
 * service that runs it, naming the run's event as the last entry of the {@code runContext}
 * option. Here the request arrives from outside, so its event is recorded in the task queue as
 * it arrives: a task with that id that runs the request's object (the agent, for an agent run).
 * The monitor service's event queries then find the run, and under it the tasks it queued.
 */
public final class RunEvents {

    private RunEvents() {
    }

    /** Records the event of a posted {@code run} that names one; any other request is left alone. */
    public static void open(BIBusEnvelope request) {
        Iterator children = request.getBody().elementIterator();
        Element run = children.hasNext() ? (Element) children.next() : null;
        if (run == null || !run.getName().equals("run") || run.element("objectPath") == null) {
            return;
        }
        String eventId = lastRunContext(run.element("options"));
        if (eventId != null) {
            BiBusRunSpec spec = new BiBusRunSpec(null);
            spec.searchPath = run.element("objectPath").getTextTrim();
            TaskPersistLayer.getInstance().addRun(TaskID.fromEventId(eventId), spec);
        }
    }

    /** The last entry of the runContext option among the options, or null. */
    private static String lastRunContext(Element options) {
        if (options == null) {
            return null;
        }
        for (Iterator items = options.elementIterator(); items.hasNext();) {
            Element item = (Element) items.next();
            Element name = item.element("name");
            Element value = item.element("value");
            if (name != null && name.getTextTrim().equals("runContext") && value != null) {
                List entries = value.elements();
                String last = entries.isEmpty() ? null : ((Element) entries.get(entries.size() - 1)).getTextTrim();
                return last == null || last.length() == 0 ? null : last;
            }
        }
        return null;
    }
}
