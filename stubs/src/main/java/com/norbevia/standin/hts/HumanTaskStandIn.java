// Stand-in for the platform's human task service: takes the human tasks agents send it over the internal dispatcher.
package com.norbevia.standin.hts;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.dom4j.Element;
import org.dom4j.Node;

import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.Fault;

/**
 * The human task service, in memory. The dispatcher stand-in hands it every request addressed to
 * the service's namespace ({@link #isAddressedTo}); it reads the task from the SOAP body, keeps it
 * and logs it in one line, and answers with a response element that carries the task's id. A
 * request that holds no well-formed task (no manualTask, neither beplTask nor beplNotification,
 * no subject, no one to send it to) gets a SOAP fault saying what is wrong.
 * <p>
 * Tests read the kept tasks with {@code HumanTaskStandIn.current().getTasks()}.
 */
public final class HumanTaskStandIn
{
    /** The service's namespace: its SOAPAction and the namespace of its request elements. */
    public static final String NAMESPACE = "http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1";

    private static final SDSCategory CATEGORY = new SDSCategory("StandIn.HumanTaskService", null);
    private static final String ADDRESSING = "//*[local-name()='ReplyTo']";
    private static final String PEOPLE = "/*[local-name()='peopleAssignments']/*[local-name()='%s']/*[local-name()='from']"
            + "/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='%s']/*[local-name()='%s']";

    private static volatile HumanTaskStandIn current;

    private final List<HumanTaskRecord> tasks = new ArrayList<HumanTaskRecord>();

    private HumanTaskStandIn()
    {
    }

    /** Starts a new human task service that holds no task yet; the dispatcher serves it from then on. */
    public static HumanTaskStandIn start()
    {
        HumanTaskStandIn service = new HumanTaskStandIn();
        current = service;
        return service;
    }

    /** The service the last {@link #start()} started, or null before any. */
    public static HumanTaskStandIn current()
    {
        return current;
    }

    /**
     * Whether a request is for the human task service: its SOAPAction header (quoted or not) is the
     * service's namespace, or the first element of its body is in that namespace.
     */
    public static boolean isAddressedTo(String soapAction, BIBusEnvelope request)
    {
        if (soapAction != null && NAMESPACE.equals(soapAction.trim().replace("\"", "")))
            return true;
        Element body = request.getBody();
        return !body.elements().isEmpty() && NAMESPACE.equals(((Element) body.elements().get(0)).getNamespaceURI());
    }

    /** The tasks received so far, in order. */
    public synchronized List<HumanTaskRecord> getTasks()
    {
        return new ArrayList<HumanTaskRecord>(tasks);
    }

    /** Takes the task the request carries and answers with its id, or with a fault. */
    public BIBusEnvelope serve(BIBusEnvelope request)
    {
        HumanTaskRecord task;
        try
        {
            task = read(request);
        }
        catch (IllegalArgumentException e)
        {
            log("Human task refused: " + e.getMessage());
            return new Fault("The human task service refused the request: " + e.getMessage()).toEnvelope();
        }
        log(task.toString());

        BIBusEnvelope reply = new BIBusEnvelope();
        Element response = reply.getBody().addElement("hts:" + task.getOperation() + "Response", NAMESPACE);
        response.addElement("hts:taskId", NAMESPACE).setText(task.getTaskId());
        return reply;
    }

    private synchronized HumanTaskRecord read(BIBusEnvelope request)
    {
        List bodyElements = request.getBody().elements();
        if (bodyElements.isEmpty())
            throw new IllegalArgumentException("the SOAP body holds no request element.");
        Element requestElement = (Element) bodyElements.get(0);

        Element manualTask = (Element) requestElement.selectSingleNode(".//*[local-name()='manualTask']");
        if (manualTask == null)
            throw new IllegalArgumentException("the request " + requestElement.getName() + " holds no manualTask.");

        HumanTaskRecord.Kind kind;
        String role;
        Node bpel = requestElement.selectSingleNode(".//*[local-name()='beplNotification']");
        if (bpel != null)
        {
            kind = HumanTaskRecord.Kind.NOTIFICATION;
            role = "recipients";
        }
        else
        {
            bpel = requestElement.selectSingleNode(".//*[local-name()='beplTask']");
            if (bpel == null)
                throw new IllegalArgumentException("the request holds neither a beplNotification nor a beplTask.");
            kind = HumanTaskRecord.Kind.APPROVAL;
            role = "potentialOwners";
        }

        Node subject = manualTask.selectSingleNode("./*[local-name()='subject']");
        if (subject == null)
            throw new IllegalArgumentException("the manualTask has no subject.");

        List<String> users = texts(bpel, "." + String.format(PEOPLE, role, "users", "user"));
        List<String> groups = texts(bpel, "." + String.format(PEOPLE, role, "groups", "group"));
        if (users.isEmpty() && groups.isEmpty())
            throw new IllegalArgumentException("the " + (kind == HumanTaskRecord.Kind.NOTIFICATION
                    ? "notification has no recipients" : "task has no potential owners") + " (no user or group).");

        List<String> links = texts(manualTask, "./*[local-name()='linksList']/*[local-name()='link']/*[local-name()='id']");
        List<String> taskLinks = texts(manualTask,
                "./*[local-name()='taskLinksList']/*[local-name()='taskLink']/*[local-name()='id']");

        String preview = null;
        Element previewElement = (Element) manualTask.selectSingleNode("./*[local-name()='preview']");
        if (previewElement != null)
        {
            StringBuilder xml = new StringBuilder();
            for (Object child : previewElement.elements())
                xml.append(((Element) child).asXML());
            preview = xml.toString();
        }

        Element replyTo = (Element) request.getHeader().selectSingleNode("." + ADDRESSING);
        String address = replyTo == null ? null : text(replyTo, "./*[local-name()='Address']");
        String eventId = replyTo == null ? null
                : text(replyTo, "./*[local-name()='ReferenceParameters']/*[local-name()='eventId']");
        String parentEventId = replyTo == null ? null
                : text(replyTo, "./*[local-name()='ReferenceParameters']/*[local-name()='parentEventId']");

        HumanTaskRecord task = new HumanTaskRecord("hts-task-" + (tasks.size() + 1), requestElement.getName(), kind,
                subject.getText().trim(), users, groups, links, taskLinks, preview, address, eventId, parentEventId,
                requestElement.asXML());
        tasks.add(task);
        return task;
    }

    private static List<String> texts(Node context, String xpath)
    {
        List<String> texts = new ArrayList<String>();
        for (Object node : context.selectNodes(xpath))
            texts.add(((Node) node).getText().trim());
        return texts;
    }

    private static String text(Node context, String xpath)
    {
        Node node = context.selectSingleNode(xpath);
        return node == null ? null : node.getText().trim();
    }

    /** One INFO line through the platform's log set-up (java.util.logging logger "sds.&lt;category&gt;"). */
    private static void log(String line)
    {
        SDSLogger.getLogger(CATEGORY);
        Logger.getLogger("sds." + CATEGORY.getName()).info(line);
    }
}
