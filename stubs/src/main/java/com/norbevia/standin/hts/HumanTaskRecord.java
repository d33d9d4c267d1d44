// Stand-in for the platform's human task service: one human task (approval or notification) it was sent.
package com.norbevia.standin.hts;

import java.util.Collections;
import java.util.List;

/**
 * A human task as the service received it: the request element's name, the kind, subject,
 * recipients, links and agent preview of its manualTask, and the reply address and event ids of
 * its WS-Addressing header. The request element itself is kept as XML text.
 */
public class HumanTaskRecord
{
    /** The two kinds of human task: a beplNotification or a beplTask (an approval task). */
    public enum Kind
    {
        NOTIFICATION, APPROVAL
    }

    private final String taskId;
    private final String operation;
    private final Kind kind;
    private final String subject;
    private final List<String> recipientUsers;
    private final List<String> recipientGroups;
    private final List<String> links;
    private final List<String> taskLinks;
    private final String preview;
    private final String replyTo;
    private final String eventId;
    private final String parentEventId;
    private final String requestXml;

    HumanTaskRecord(String taskId, String operation, Kind kind, String subject, List<String> recipientUsers,
            List<String> recipientGroups, List<String> links, List<String> taskLinks, String preview,
            String replyTo, String eventId, String parentEventId, String requestXml)
    {
        this.taskId = taskId;
        this.operation = operation;
        this.kind = kind;
        this.subject = subject;
        this.recipientUsers = Collections.unmodifiableList(recipientUsers);
        this.recipientGroups = Collections.unmodifiableList(recipientGroups);
        this.links = Collections.unmodifiableList(links);
        this.taskLinks = Collections.unmodifiableList(taskLinks);
        this.preview = preview;
        this.replyTo = replyTo;
        this.eventId = eventId;
        this.parentEventId = parentEventId;
        this.requestXml = requestXml;
    }

    /** The id the service gave the task (also in its reply). */
    public String getTaskId()
    {
        return taskId;
    }

    /** The local name of the request element in the SOAP body (e.g. createNotificationManualTask). */
    public String getOperation()
    {
        return operation;
    }

    public Kind getKind()
    {
        return kind;
    }

    /** The text of manualTask/subject. */
    public String getSubject()
    {
        return subject;
    }

    /** The users the task goes to: the notification's recipients, or the task's potential owners. */
    public List<String> getRecipientUsers()
    {
        return recipientUsers;
    }

    /** The groups the task goes to: the notification's recipients, or the task's potential owners. */
    public List<String> getRecipientGroups()
    {
        return recipientGroups;
    }

    /** The ids of manualTask/linksList/link (store ids once the agent resolved them). */
    public List<String> getLinks()
    {
        return links;
    }

    /** The ids of manualTask/taskLinksList/taskLink (e.g. "?eventOutput?", "?&lt;task store id&gt;?"). */
    public List<String> getTaskLinks()
    {
        return taskLinks;
    }

    /** The content of manualTask/preview as XML text (the agent's tsePreview), or null. */
    public String getPreview()
    {
        return preview;
    }

    /** The reply address of the WS-Addressing ReplyTo header, or null. */
    public String getReplyTo()
    {
        return replyTo;
    }

    /** The event id of the ReplyTo reference parameters, or null. */
    public String getEventId()
    {
        return eventId;
    }

    /** The parent (agent) event id of the ReplyTo reference parameters, or null. */
    public String getParentEventId()
    {
        return parentEventId;
    }

    /** The request element as XML text. */
    public String getRequestXml()
    {
        return requestXml;
    }

    /** The line the service logs for the task. */
    public String toString()
    {
        return "Human task " + taskId + " (" + kind + ", " + operation + ") '" + subject + "' to users "
                + recipientUsers + " groups " + recipientGroups + ", links " + links + ", task links " + taskLinks
                + ", preview " + (preview == null ? "none" : preview.length() + " chars") + ", event " + eventId
                + " of " + parentEventId;
    }
}
