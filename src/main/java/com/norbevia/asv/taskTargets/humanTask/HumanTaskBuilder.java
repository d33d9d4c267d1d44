/*
 * Turns a human-task XML message, passed in as the "hts" parameter, into an outgoing parameter
 * set. Its recipients, priority, icon, subject, description, links and future tasks are resolved
 * against the content manager and the agent's result data. Calls must come in this order:
 * construct, parse, setPartition, then getParameters. parse reads the XML, classifies it as a task
 * or a notification, and rewrites link, task-link and future-task ids in the parsed document in
 * place; getParameters rebuilds a clone of that document and serializes it. The topic getters read
 * the parsed document and cache their strings until the next parse. Content manager lookups go
 * through one cache per builder, keyed by search string and shared by link and recipient
 * resolution.
 */
package com.norbevia.asv.taskTargets.humanTask;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.BaseStepObjectContainer;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.formatters.HTMLDecodeFormatter;
import com.norbevia.asv.formatters.HTMLEncodeFormatter;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.ResultSetKey;
import com.norbevia.asv.resultset.ResultSetLineBuilder;
import com.norbevia.asv.resultset.ResultSetMessageBuilder;
import com.norbevia.asv.resultset.ResultSetPartition;
import com.norbevia.asv.resultset.ResultSetTypeEnum;
import com.norbevia.asv.xhtml.XHTML;
import com.norbevia.asv.xhtml.XHTMLNode;
import com.norbevia.asv.xhtml.XHTMLSAXHandler;
import com.norbevia.asv.xhtml.XHTML_HTMLVisitor;
import com.norbevia.asv.xhtml.descriptors.TaskRunDescriptor;
import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SaveTaskInfoCmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SetParameterCmdSpec;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class HumanTaskBuilder
{
    /**
     * Raw XML text of the "hts" parameter; it is "" when no such parameter exists, which makes
     * parse fail when it tries to read it as XML.
     */
    private String htsInputMessage;
    /**
     * Parsed message; the replace steps in parse edit it in place, every builder and topic getter
     * reads it, and getParameters edits only a clone of it.
     */
    private Document htsInputMessageDoc;
    /**
     * Result data used to fill non-constant node values and message bodies; getNodeListValues and
     * the body builders read it, so it must be set before getParameters.
     */
    private ResultSetPartition workingPartition;
    /**
     * True only for a message with a beplTask node and no beplNotification node; it chooses
     * between the potentialOwners and recipients paths and element names.
     */
    private boolean task;


    /**
     * Job headers handed to each content manager client port that getCMPort opens.
     */
    private JobBiBusHeaders headers;
    /**
     * Step whose parent container supplies the agent and the sibling tasks used to resolve task
     * links and future tasks.
     */
    private BaseStepObject parent;
    /**
     * When true, link lookups are skipped and task-link and future-task ids keep their text, but
     * target dependencies and the eventOutput flag are still recorded.
     */
    private boolean validatePreview;
    /**
     * Store id registered as a dependent step on each target reached through a task link.
     */
    private Guid humanTaskStoreId;
    /**
     * Cached topic strings, each entry ending in ";"; null means not yet computed, and parse
     * resets all four.
     */
    private String userTopicString;
    private String subjectTopicString;
    private String priorityTopicString;
    private String iconTopicString;

    /**
     * One SetParameterCmdSpec per report variable name, filled by replaceTaskLinkItems; keying by
     * name stops a variable being added twice when several task links reach one target.
     */
    private Map<String, SetParameterCmdSpec> reportVariables = new HashMap<String, SetParameterCmdSpec>();

    /**
     * Set when any task link has the id "eventOutput"; it makes getParameters return a second
     * parameter.
     */
    private boolean eventOutputAttached = false;

    /**
     * Content manager results keyed by search string; only queries with exactly one result are
     * stored, and entries last as long as the builder.
     */
    private HashMap<String,BaseClass> userCache  = new HashMap<String,BaseClass>();

    /**
     * APPROVAL when a beplTask node exists, otherwise NOTIFICATION; a message holding both nodes
     * gets APPROVAL while task stays false.
     */
    private TaskRunDescriptor.TASK_TYPE taskType;

    /**
     * Parsed "taskCount" value, or 0 when it is missing or not an integer.
     */
    private int taskCount;

    /**
     * Only stores its inputs; no XML is parsed and no lookup is made until parse is called.
     */
    public HumanTaskBuilder(ParameterValue[] parameters,
                            JobBiBusHeaders headers,
                            BaseStepObject parent,
                            Guid humanTaskStoreId,
                            boolean validatePreview)
    {
        this.htsInputMessage = getParameterValue("hts", parameters);
        try
        {
            // A missing parameter comes back as "", so parseInt throws and the catch sets 0; for
            // example "3" gives 3, while "" or "x" gives 0.
            this.taskCount = Integer.parseInt(getParameterValue("taskCount", parameters));
        }
        catch(NumberFormatException nfe)
        {
            this.taskCount = 0;
        }
        this.headers = headers;
        this.parent = parent;
        this.validatePreview = validatePreview;
        this.humanTaskStoreId = humanTaskStoreId;
    }

    /**
     * Must run before any getter or getParameters, since they all read htsInputMessageDoc. It
     * throws when the text is not well-formed XML, or when it contains neither a beplTask nor a
     * beplNotification element.
     */
    public void parse() throws AgentServiceException
    {
        try
        {
            htsInputMessageDoc = parseXml(this.htsInputMessage);
        }
        catch (DocumentException de)
        {
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, de);
        }

        // Matching on local-name() ignores namespaces, so the element is found whatever prefix or
        // namespace URI the message uses.
        Node notificationNode = htsInputMessageDoc.selectSingleNode("//*[local-name()='beplNotification']");
        Node taskNode = htsInputMessageDoc.selectSingleNode("//*[local-name()='beplTask']");
        if (notificationNode == null && taskNode == null)
        {
            //bad message
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR);
        }
        else
        {
            this.task = taskNode != null && notificationNode == null; // a task only if there is a task node and no notification node
        }

        // Set the TaskType
        if (taskNode != null)
        {
            this.taskType = TaskRunDescriptor.TASK_TYPE.APPROVAL;
        }
        else if (notificationNode != null)
        {
            this.taskType = TaskRunDescriptor.TASK_TYPE.NOTIFICATION;
        }

        // Replace the link, task link and future task ids
        replaceLinkItems();
        // Together with replaceLinkItems, these calls edit htsInputMessageDoc itself, so their
        // rewrites appear in every clone that getParameters later makes; replaceTaskLinkItems also
        // fills reportVariables and sets the eventOutput flag.
        replaceTaskLinkItems();
        replaceFutureTaskIds();

        // set the topics cached strings to null
        userTopicString = null;
        // Clearing the caches after the rewrites makes the topic getters read the rewritten
        // document, and a second parse discards strings from the earlier one.
        subjectTopicString = null;
        priorityTopicString = null;
        iconTopicString = null;
    }


    public TaskRunDescriptor.TASK_TYPE getType()
    {
        return this.taskType;
    }

    public int getTaskCount()
    {
        return this.taskCount;
    }

    /**
     * Joins the text of the primary user, primary group, stakeholder user and stakeholder group
     * nodes, in that order, each followed by ";". For example, users a and b plus group g give
     * "a;b;g;". With no matching nodes the result is "", and that empty string is cached too.
     * Values are the raw node text, not resolved against the partition or the content manager.
     */
    public String getUserTopics()
    {
        if (null != userTopicString)
            return userTopicString;

        List primaryUsers = this.task ?
                             htsInputMessageDoc.selectNodes("//*[local-name()='beplTask']/*[local-name()='peopleAssignments']/*[local-name()='potentialOwners']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='users']/*[local-name()='user']") :
                             htsInputMessageDoc.selectNodes("//*[local-name()='beplNotification']/*[local-name()='peopleAssignments']/*[local-name()='recipients']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='users']/*[local-name()='user']");

        List primaryGroups = this.task ?
                             htsInputMessageDoc.selectNodes("//*[local-name()='beplTask']/*[local-name()='peopleAssignments']/*[local-name()='potentialOwners']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='groups']/*[local-name()='group']") :
                             htsInputMessageDoc.selectNodes("//*[local-name()='beplNotification']/*[local-name()='peopleAssignments']/*[local-name()='recipients']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='groups']/*[local-name()='group']");

        // Stakeholders are read under either root element, whatever the task flag says.
        List stakeholderUsers = htsInputMessageDoc.selectNodes("//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='peopleAssignments']/*[local-name()='taskStakeholders']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='users']/*[local-name()='user']");
        List stakeholderGroups = htsInputMessageDoc.selectNodes("//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='peopleAssignments']/*[local-name()='taskStakeholders']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='groups']/*[local-name()='group']");

        userTopicString = addNodeListToString(userTopicString, primaryUsers);
        userTopicString = addNodeListToString(userTopicString, primaryGroups);
        userTopicString = addNodeListToString(userTopicString, stakeholderUsers);
        userTopicString = addNodeListToString(userTopicString, stakeholderGroups);
        return userTopicString;
    }

    /**
     * Same caching and ";" format as getUserTopics, built from every manualTask subject node.
     */
    public String getSubjectTopics()
    {
        if (null != subjectTopicString)
            return subjectTopicString;
        List subjectNodes = htsInputMessageDoc.selectNodes("//*[local-name()='manualTask']/*[local-name()='subject']");
        subjectTopicString = addNodeListToString(subjectTopicString, subjectNodes);
        return subjectTopicString;
    }

    /**
     * Same caching and ";" format, built from the priority child of either root element.
     */
    public String getPriorityTopics()
    {
        if (null != priorityTopicString)
            return priorityTopicString;
        List priorityNodes = htsInputMessageDoc.selectNodes("//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='priority']");
        priorityTopicString = addNodeListToString(priorityTopicString, priorityNodes);
        return priorityTopicString;
    }

    /**
     * Same caching and ";" format, built from every manualTask taskIconPath node.
     */
    public String getIconTopics()
    {
        if (null != iconTopicString)
            return iconTopicString;
        List iconNodes = htsInputMessageDoc.selectNodes("//*[local-name()='manualTask']/*[local-name()='taskIconPath']");
        iconTopicString = addNodeListToString(iconTopicString, iconNodes);
        return iconTopicString;
    }

    /**
     * Must be called before getParameters; getNodeListValues calls getData on this partition for
     * every non-constant value.
     */
    public void setPartition(ResultSetPartition partition)
    {
        this.workingPartition = partition;
    }

    /**
     * Returns one parameter named "hts" holding the rebuilt XML, plus an "eventOutput" parameter
     * when parse saw a task link with that id. Each call starts from a fresh clone and queries the
     * recipients again, with cached searches answered locally. Content manager failures surface as
     * AgentServiceException.
     */
    public ParameterValue[] getParameters() throws AgentServiceException
    {
        // the bpel is rebuilt on a clone so that htsInputMessageDoc stays unchanged
        Document newDoc = (Document) htsInputMessageDoc.clone();
        // The replacement pieces are built from htsInputMessageDoc, while only the matching
        // children of the clone are swapped out.
        rebuildBpel(newDoc);
        rebuildManualTask(newDoc);

        ParameterValue[] ret_value = null;
        if (eventOutputAttached)
        {
            ret_value = new ParameterValue[2];
        }
        else
        {
            ret_value = new ParameterValue[1];
        }

        // do the hts
        ret_value[0] = new ParameterValue();
        ret_value[0].setName("hts");
        ParmValueItem[] parmValueItems = new ParmValueItem[1];
        SimpleParmValueItem simpleParmValueItem = new SimpleParmValueItem();
        // asXML writes the whole cloned document, so every part that was not rebuilt is carried
        // exactly as parse left it.
        simpleParmValueItem.setUse(newDoc.asXML());
        simpleParmValueItem.setDisplay("hts");
        simpleParmValueItem.setInclusive(false);
        parmValueItems[0] = simpleParmValueItem;
        ret_value[0].setValue(parmValueItems);

        if (eventOutputAttached)
        {
            // The output hotlist is read from the agent that contains the parent step.
            BaseStepObjectContainer container = getParentTasksContainer(this.parent);
            BaseAgent baseAgent = null;
            if (container instanceof BaseAgent)
            {
                baseAgent = (BaseAgent) container;
            }

            // handle the eventOutput Parameter
            ret_value[1] = new ParameterValue();
            ret_value[1].setName("eventOutput");
            parmValueItems = new ParmValueItem[1];
            simpleParmValueItem = new SimpleParmValueItem();

            GuidProp hotlistGuid = baseAgent.getAgentOutputHotlist() == null ? null : baseAgent.getAgentOutputHotlist().getStoreID();
            SearchPathSingleObject hotlistSpObj = ObjectModelUtil.getSearchPath(hotlistGuid == null ? null : hotlistGuid.getValue());
            String hotlistSp = hotlistSpObj == null ? null : hotlistSpObj.get_value();

            // The use value is "eventOutput:eventOutput:" followed by the hotlist search path;
            // Java string concatenation writes a null path as the text null.
            simpleParmValueItem.setUse("eventOutput:eventOutput:" + hotlistSp);
            simpleParmValueItem.setDisplay("eventOutput");
            simpleParmValueItem.setInclusive(false);
            parmValueItems[0] = simpleParmValueItem;
            ret_value[1].setValue(parmValueItems);
        }
        return ret_value;
    }


    /**
     * Commands gathered by replaceTaskLinkItems during parse, one per report variable. The array
     * is empty before parse, in preview mode, or when no task link matched a task. Its order
     * follows HashMap iteration, not the order of the links.
     */
    public CmdSpec[] getReportVariables()
    {
        return this.reportVariables.values().toArray(new CmdSpec[0]);
    }


    /**
     * Returns the use text of the first parameter with the given name, or "" when none matches;
     * the loop stops as soon as it holds a non-empty value. Only the first value item is read, and
     * it must be a SimpleParmValueItem.
     */
    private String getParameterValue(String name, ParameterValue[] parameters)
    {
        String valueStr = "";
        for (int i=0;i < parameters.length && valueStr.equals("");i++)
        {
            ParameterValue parameterValue = parameters[i];
            if (parameterValue.getName().equals(name))
            {
                SimpleParmValueItem parmValueItem = (SimpleParmValueItem) parameterValue.getValue()[0];
                valueStr = parmValueItem.getUse();
            }
        }
        return valueStr;
    }


    /**
     * Appends each node's text plus ";" to topicString, starting from "" when it is null, so an
     * empty list turns null into "".
     */
    private String addNodeListToString(String topicString, List recipientNodeList)
    {
        if (topicString == null)
        {
            topicString = "";
        }
        Iterator it = recipientNodeList.iterator();
        while (it.hasNext())
        {
            Node node = (Node) it.next();
            topicString += node.getText() + ";";
        }
        return topicString;
    }


    /**
     * Parses the given XML text without resolving external entities or DTDs.
     * @param text
     * @return the parsed Document
     * @throws DocumentException
     */
    private static Document parseXml(String text)
                throws DocumentException
    {
        SAXReader reader = new SAXReader();
        try
        {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (SAXException se)
        {
            // Wrapping the SAXException gives callers a single exception type; a reader that
            // rejects one of these features fails here instead of parsing.
            throw new DocumentException(se.getMessage(), se);
        }
        return reader.read(new StringReader(text));
    }


    /**
     * This method rebuilds the bpel XML with the resolved
     * recipients and priority
     * @param newDoc
     * @throws AgentServiceException
     */
    private void rebuildBpel(Document newDoc)
                throws AgentServiceException
    {
        // Both pieces come from htsInputMessageDoc, so they reflect the message as parse left it,
        // not any edits made to newDoc.
        Element recipients = buildRecipients();
        Element priority = buildPriority();

        // Takes the first element named either beplNotification or beplTask.
        Element bpelElement = (Element) newDoc.selectSingleNode("//*[local-name()='beplNotification' or local-name()='beplTask']");
        List childElements = bpelElement.elements();
        Iterator childIt = childElements.iterator();

        // Every child is detached, then the saved list is walked again to re-add each one in its
        // original order. This keeps the child order while peopleAssignments is replaced by the
        // rebuilt recipients and priority by the rebuilt priority.
        while (childIt.hasNext())
        {
            Element childElement = (Element) childIt.next();
            childElement.detach();
        }
        childIt = childElements.iterator();
        while (childIt.hasNext())
        {
            Element childElement = (Element) childIt.next();
            // A QName comparison includes the namespace, unlike the local-name() queries, so a
            // child is replaced only when its namespace matches the helper's QName.
            if (childElement.getQName().equals(HumanTaskHelper.peopleAssignmentsQN))
            {
                bpelElement.add(recipients);
            }
            else if (childElement.getQName().equals(HumanTaskHelper.priorityQN))
            {
                bpelElement.add(priority);
            }
            else
            {
                bpelElement.add(childElement);
            }
        }
    }


    /**
     * This method rebuilds the manualTask XML with the resolved
     * icon, subject, description and future tasks
     * @param newDoc
     * @throws AgentServiceException
     */
    private void rebuildManualTask(Document newDoc)
                throws AgentServiceException
    {
        // The icon is built from the original document, while subject and description are built
        // from the clone's own child elements as each one is reached.
        Element icon = buildIcon();

        Node element = newDoc.selectSingleNode("//*[local-name()='manualTask']");
        Element manualTaskElement = (Element) element;
        List childElements = manualTaskElement.elements();
        Iterator childIt = childElements.iterator();

        // Detach and re-add in the saved order, as in rebuildBpel, so that only the icon, subject,
        // description and future task list change.
        while (childIt.hasNext())
        {
            Element childElement = (Element) childIt.next();
            childElement.detach();
        }
        childIt = childElements.iterator();
        while (childIt.hasNext())
        {
            Element childElement = (Element) childIt.next();
            if (childElement.getQName().equals(HumanTaskHelper.iconQN))
            {
                manualTaskElement.add(icon);
            }
            else if (childElement.getQName().equals(HumanTaskHelper.subjectQN))
            {
                // buildSubject and buildDescription each return a one-element list, and remove(0)
                // takes that element.
                manualTaskElement.add(this.buildSubject(childElement).remove(0));
            }
            else if (childElement.getQName().equals(HumanTaskHelper.descriptionQN))
            {
                manualTaskElement.add(this.buildDescription(childElement).remove(0));
            }
            else if (childElement.getQName().equals(HumanTaskHelper.futureTaskListQN))
            {
                // The future task list element itself is edited and re-added, not copied.
                manualTaskElement.add(this.replaceFutureTaskTopics(childElement));
            }
            else
            {
                manualTaskElement.add(childElement);
            }
        }
    }


    /**
     * This method returns a futureTaskListElement with the given
     * Topics replaced by the actual parameters used at runtime
     * @param futureTaskListElement
     * @return the futureTaskListElement with replaced Topics
     */
    private Element replaceFutureTaskTopics(Element futureTaskListElement)
    {
        futureTaskListElement.detach();

        // All display texts are resolved in one pass and then written back by index, so the two
        // lists line up position for position.
        List<Node> displayNodes = futureTaskListElement.selectNodes("./*[local-name()='futureTask']/*[local-name()='display']");
        List<String> displayStrings = getNodeListValues(displayNodes);

        for (int i=0;i < displayNodes.size();i++)
        {
            Node node = displayNodes.get(i);
            node.setText(displayStrings.get(i));
        }
        return futureTaskListElement;
    }


    /**
     * This method builds the subject based on a given topic
     * @param subjectElement
     * @return the list of Elements based on the subjectElement with replaced topics
     */
    private List<Element> buildSubject(Element subjectElement)
    {
        // Wraps the single element in a list so the shared getNodeListValues resolution can be
        // reused. The clone gets the resolved text, which replaces all of its content, and the
        // element passed in is left unchanged.
        List<Node> subjectNodes = new ArrayList<Node>();
        subjectNodes.add(subjectElement);
        List<String> subjectStrings = getNodeListValues(subjectNodes);
        List<Element> subjectElements = new ArrayList<Element>();
        for (int i=0;i < subjectNodes.size();i++)
        {
            Node newNode = (Node) subjectNodes.get(i).clone();
            newNode.setText(subjectStrings.get(i));
            subjectElements.add((Element) newNode.detach());
        }
        return subjectElements;
    }


    /**
     * This method builds the body based on a given topic and the result set partition of the agent
     * @param descriptionElement
     * @return the list of Elements based on the descriptionElement with replaced topics
     * @throws AgentServiceException
     */
    private List<Element> buildDescription(Element descriptionElement)
                throws AgentServiceException
    {
        List<Node> descriptionNodes = new ArrayList<Node>();
        descriptionNodes.add(descriptionElement);
        List<Element> descriptionElements = new ArrayList<Element>();
        for (int i=0;i < descriptionNodes.size();i++)
        {
            Element description = (Element) descriptionNodes.get(i);

            // Chooses by contentType: "text/plain" and "text/html" are regenerated from the
            // partition, while any other value, or no attribute, keeps the element unchanged.
            Attribute contentTypeAttribute = description.attribute("contentType");
            if (contentTypeAttribute != null)
            {
                String contentTypeAttributeValue = contentTypeAttribute.getText();
                if (contentTypeAttributeValue != null)
                {
                    if (contentTypeAttributeValue.equals("text/plain"))
                    {
                        // The plain and HTML builders select from htsInputMessageDoc, so the
                        // result comes from the first manualTask description of that content type
                        // there, not necessarily from this element.
                        descriptionElements.add(buildPlainMessageBody());
                    }
                    else if (contentTypeAttributeValue.equals("text/html"))
                    {
                        descriptionElements.add(buildHTMLMessageBody());
                    }
                    else
                    {
                        descriptionElements.add(description);
                    }
                }
                else
                {
                    descriptionElements.add(description);
                }
            }
            else
            {
                descriptionElements.add(descriptionElement);
            }
        }
        return descriptionElements;
    }


    /**
     * This method builds the priority based on the message's priority property
     * @return the Element representing the <priority> tag
     */
    private Element buildPriority()
    {
        // Returns null when the message has no priority node; rebuildBpel adds the result only
        // where a priority child was found.
        Element priorityElement = null;

        List priorityNodes = htsInputMessageDoc.selectNodes("//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='priority']");
        List<String> priorityStrings = getNodeListValues(priorityNodes);

        List<Element> priorityElements = new ArrayList<Element>();
        for (int i=0;i < priorityNodes.size();i++)
        {
            // Cloning keeps htsInputMessageDoc intact; only the copy gets the resolved text.
            Node newNode = (Node) ((Node) priorityNodes.get(i)).clone();
            newNode.setText(priorityStrings.get(i));
            priorityElements.add((Element) newNode.detach());
        }

        // only the first priority in the List is used
        priorityElement = priorityNodes.size() > 0 ? priorityElements.get(0) : null;
        return priorityElement;
    }


    /**
     * This method returns an Element representing the icon
     * based on the message's <taskIconPath> tag
     * @return the icon element based on the message's <taskIconPath> tag
     */
    private Element buildIcon()
    {
        // Returns null when there is no taskIconPath node; otherwise it returns a clone holding
        // the resolved text of the first one.
        Element iconElement = null;

        List iconNodes = htsInputMessageDoc.selectNodes("//*[local-name()='manualTask']/*[local-name()='taskIconPath']");
        List<String> iconStrings = getNodeListValues(iconNodes);

        List<Element> iconElements = new ArrayList<Element>();
        for (int i=0;i < iconNodes.size();i++)
        {
            Node newNode = (Node) ((Node) iconNodes.get(i)).clone();
            newNode.setText(iconStrings.get(i));
            iconElements.add((Element) newNode.detach());
        }

        // only the first icon in the List is used
        iconElement = iconNodes.size() > 0 ? iconElements.get(0) : null;
        return iconElement;
    }


    /**
     * This method returns a plain text body element
     * based on the message's <description> tag
     * @return the plain text body Element
     */
    private Element buildPlainMessageBody()
    {
        Element plainMessageBodyElement = null;

        List plainDescriptionNodes = htsInputMessageDoc.selectNodes("//*[local-name()='manualTask']/*[local-name()='description' and @contentType='text/plain']");

        List<Element> plainDescriptionElements = new ArrayList<Element>();
        for (int i=0;i < plainDescriptionNodes.size();i++)
        {
            Node newNode = (Node) ((Node) plainDescriptionNodes.get(i)).clone();
            String text = ((Node) plainDescriptionNodes.get(i)).getText();
            // ResultSetMessageBuilder fills the description template from the working partition,
            // and is passed the HTML result set type. The generated text replaces the clone's
            // whole content. Every matching description is built, although only the first one is
            // returned.
            ResultSetMessageBuilder message_builder = new ResultSetMessageBuilder(workingPartition,
                                                                                      ResultSetTypeEnum.HTML,
                                                                                      text);
            String generatedPlainBody = message_builder.getMessage();

            newNode.setText(generatedPlainBody);
            plainDescriptionElements.add((Element) newNode.detach());
        }

        // only the first plain message body in the List is used
        plainMessageBodyElement = plainDescriptionElements.size() > 0 ? plainDescriptionElements.get(0) : null;
        return plainMessageBodyElement;
    }


    /**
     * This method returns an HTML body element
     * based on the message's <description> tag
     * @return the text body Element
     */
    private Element buildHTMLMessageBody()
                throws AgentServiceException
    {
        Element HTMLMessageBodyElement = null;

        List htmlDescriptionNodes = htsInputMessageDoc.selectNodes("//*[local-name()='manualTask']/*[local-name()='description' and @contentType='text/html']");

        List<Element> htmlDescriptionElements = new ArrayList<Element>();
        for (int i=0;i < htmlDescriptionNodes.size();i++)
        {
            Node newNode = (Node) ((Node) htmlDescriptionNodes.get(i)).clone();

            // Only the first child element of a description is used as the XHTML template; a
            // description with no child elements is returned as an unchanged clone.
            List childElements = ((Element) htmlDescriptionNodes.get(i)).elements();
            if (childElements.size()>0)
            {
                String htmlText = ((Element) childElements.get(0)).asXML();
                XHTMLSAXHandler handler = new XHTMLSAXHandler();
                // The template is parsed into an XHTMLNode tree, the visitor fills in partition
                // values, and getText with the encode and decode formatters writes the tree back
                // out as markup.
                XHTML XHTML_processor = new XHTML(new StringReader(htmlText), handler);
                XHTML_processor.parse();
                XHTMLNode messageRootNode = handler.getRoot();
                messageRootNode.visit(new XHTML_HTMLVisitor(workingPartition, ResultSetTypeEnum.HTML));
                String generatedBody = messageRootNode.getText(new HTMLEncodeFormatter(),
                                                               new HTMLDecodeFormatter()).getText();

                // The clone's old children are removed before the regenerated root is added. The
                // generated body must be well-formed XML with one root element, or
                // AgentServiceException is thrown.
                List newChildElements = ((Element)newNode).elements();
                Iterator it = newChildElements.iterator();
                while (it.hasNext())
                {
                    Element element = (Element)it.next();
                    element.detach();
                }
                try
                {
                    Document HTMLDoc = parseXml(generatedBody);
                    Node HTMLElement = HTMLDoc.getRootElement().detach();
                    ((Element)newNode).add(HTMLElement);
                }
                catch(DocumentException de)
                {
                    throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, de);
                }
            }
            htmlDescriptionElements.add((Element) newNode.detach());
        }

        // only the first HTML message body in the List is used
        HTMLMessageBodyElement = htmlDescriptionElements.size() > 0 ? htmlDescriptionElements.get(0) : null;
        return HTMLMessageBodyElement;
    }


    /**
     * This method is responsible for building the <peopleAssignments> tag
     * @return The <peopleAssignments> Element
     * @throws AgentServiceException
     */
    private Element buildRecipients()
                throws AgentServiceException
    {
        // Read from the original document with the same paths as getUserTopics, so primaries come
        // from potentialOwners for tasks and from recipients for notifications.
        List primaryUserNodes = this.task ?
                                htsInputMessageDoc.selectNodes("//*[local-name()='beplTask']/*[local-name()='peopleAssignments']/*[local-name()='potentialOwners']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='users']/*[local-name()='user']") :
                                htsInputMessageDoc.selectNodes("//*[local-name()='beplNotification']/*[local-name()='peopleAssignments']/*[local-name()='recipients']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='users']/*[local-name()='user']");

        List primaryGroupNodes = this.task ?
                                 htsInputMessageDoc.selectNodes("//*[local-name()='beplTask']/*[local-name()='peopleAssignments']/*[local-name()='potentialOwners']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='groups']/*[local-name()='group']") :
                                 htsInputMessageDoc.selectNodes("//*[local-name()='beplNotification']/*[local-name()='peopleAssignments']/*[local-name()='recipients']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='groups']/*[local-name()='group']");

        List stakeholderUserNodes = htsInputMessageDoc.selectNodes("//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='peopleAssignments']/*[local-name()='taskStakeholders']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='users']/*[local-name()='user']");
        List stakeholderGroupNodes = htsInputMessageDoc.selectNodes("//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='peopleAssignments']/*[local-name()='taskStakeholders']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='groups']/*[local-name()='group']");

        List businessAdminGroupNodes = htsInputMessageDoc.selectNodes("//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='peopleAssignments']/*[local-name()='businessAdministrators']/*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/*[local-name()='groups']/*[local-name()='group']");

        // We check to make sure the users and groups in the recipient lists are also in the
        // content manager
        List<String> primaryUsers = getNodeListValues(primaryUserNodes);
        List<String> primaryGroups = getNodeListValues(primaryGroupNodes);

        List<String> stakeholderUsers = getNodeListValues(stakeholderUserNodes);
        List<String> stakeholderGroups = getNodeListValues(stakeholderGroupNodes);

        // Business administrator groups skip the content manager check and keep their resolved
        // text as is.
        List<String> businessAdminGroups = getNodeListValues(businessAdminGroupNodes);

        // Each name is searched in the content manager, and a name without exactly one match comes
        // back null and drops out in getUsers and getGroups. Account replies become users and
        // everything else becomes groups, both stored as search paths and deduplicated. For
        // example, users "u1", "u1" and "nobody", where only u1 matches, give a single user entry
        // holding u1's search path.
        BaseClass[] primaries = checkCMRecipients(primaryUsers, primaryGroups);
        BaseClass[] stakeholders = checkCMRecipients(stakeholderUsers, stakeholderGroups);

        primaryUsers = getUsers(primaries);
        primaryGroups = getGroups(primaries);

        stakeholderUsers = getUsers(stakeholders);
        stakeholderGroups = getGroups(stakeholders);

        // Built in a scratch document using the helper's QNames, then detached at the end so
        // rebuildBpel can add it to the clone.
        Document doc = DocumentHelper.createDocument();
        Element peopleAssignmentsElement = doc.addElement(HumanTaskHelper.peopleAssignmentsQN);
        // Primaries come first, then stakeholders, each under from, literal and
        // organizationalEntity with users before groups; a section is written only when it has
        // entries.
        if ((primaryUsers.size() + primaryGroups.size() +
             stakeholderUsers.size() + stakeholderGroups.size()) > 0)
        {
            if (primaryUsers.size() + primaryGroups.size() > 0)
            {
                // The element name follows the task flag: potentialOwners for tasks and recipients
                // for notifications.
                Element primaryUsersElement = this.task ?
                                              peopleAssignmentsElement.addElement(HumanTaskHelper.potentialOwnersQN) :
                                              peopleAssignmentsElement.addElement(HumanTaskHelper.recipientsQN);

                Element fromElement = primaryUsersElement.addElement(HumanTaskHelper.fromQN);
                // Every from element written here carries logicalPeopleGroup set to "cam".
                fromElement.addAttribute("logicalPeopleGroup", "cam");
                Element literalElement = fromElement.addElement(HumanTaskHelper.literalQN);
                Element organizationEntityElement = literalElement.addElement(HumanTaskHelper.organizationalEntityQN);
                if (primaryUsers.size() > 0)
                {
                    Element usersElement = organizationEntityElement.addElement(HumanTaskHelper.usersQN);
                    Iterator itructor = primaryUsers.iterator();
                    while (itructor.hasNext())
                    {
                        String user = (String) itructor.next();
                        Element userElement = usersElement.addElement(HumanTaskHelper.userQN);
                        userElement.addText(user);
                    }
                }
                if (primaryGroups.size() > 0)
                {
                    Element groupsElement = organizationEntityElement.addElement(HumanTaskHelper.groupsQN);
                    Iterator itructor = primaryGroups.iterator();
                    while (itructor.hasNext())
                    {
                        String group = (String) itructor.next();
                        Element groupElement = groupsElement.addElement(HumanTaskHelper.groupQN);
                        groupElement.addText(group);
                    }
                }
            }

            if (stakeholderUsers.size()+stakeholderGroups.size() > 0)
            {
                Element taskStakeholdersElement = peopleAssignmentsElement.addElement(HumanTaskHelper.taskStakeholdersQN);
                Element fromElement = taskStakeholdersElement.addElement(HumanTaskHelper.fromQN);
                fromElement.addAttribute("logicalPeopleGroup", "cam");
                Element literalElement = fromElement.addElement(HumanTaskHelper.literalQN);
                Element organizationEntityElement = literalElement.addElement(HumanTaskHelper.organizationalEntityQN);
                if (stakeholderUsers.size() > 0)
                {
                    Element usersElement = organizationEntityElement.addElement(HumanTaskHelper.usersQN);
                    Iterator itructor = stakeholderUsers.iterator();
                    while (itructor.hasNext())
                    {
                        String user = (String) itructor.next();
                        Element userElement = usersElement.addElement(HumanTaskHelper.userQN);
                        userElement.addText(user);
                    }
                }
                if (stakeholderGroups.size() > 0)
                {
                    Element groupsElement = organizationEntityElement.addElement(HumanTaskHelper.groupsQN);
                    Iterator itructor = stakeholderGroups.iterator();
                    while (itructor.hasNext())
                    {
                        String group = (String) itructor.next();
                        Element groupElement = groupsElement.addElement(HumanTaskHelper.groupQN);
                        groupElement.addText(group);
                    }
                }
            }
        }

        // The administrators section is written even when no primaries or stakeholders resolved,
        // so peopleAssignments is empty only when all three are missing.
        if (businessAdminGroups.size() > 0)
        {
            Element businessAdministratorsElement = peopleAssignmentsElement.addElement(HumanTaskHelper.businessAdministratorsQN);
            Element fromElement = businessAdministratorsElement.addElement(HumanTaskHelper.fromQN);
            fromElement.addAttribute("logicalPeopleGroup", "cam");
            Element literalElement = fromElement.addElement(HumanTaskHelper.literalQN);
            Element organizationEntityElement = literalElement.addElement(HumanTaskHelper.organizationalEntityQN);

            Element groupsElement = organizationEntityElement.addElement(HumanTaskHelper.groupsQN);
            Iterator itructor = businessAdminGroups.iterator();
            while (itructor.hasNext())
            {
                String group = (String) itructor.next();
                Element groupElement = groupsElement.addElement(HumanTaskHelper.groupQN);
                groupElement.addText(group);
            }
        }

        return (Element) peopleAssignmentsElement.detach();
    }


    /**
     * This method is responsible for replacing all the "linkItems" with their respective
     * Content Manager Object store Ids.
     * @throws AgentServiceException
     */
    protected void replaceLinkItems()
                throws AgentServiceException
    {
        // In preview mode no content manager call is made and link ids keep their original text.
        if (!this.validatePreview)
        {
            List linkNodes = htsInputMessageDoc.selectNodes("//*[local-name()='manualTask']/*[local-name()='linksList']/*[local-name()='link']");
            if (linkNodes!=null && linkNodes.size()>0)
            {
                ArrayList<QueryRequest> requests = new ArrayList<QueryRequest>(linkNodes.size());
                for(Iterator iter = linkNodes.iterator();iter.hasNext();)
                {
                    // Each link's id text is sent as the search string, in the same order as
                    // linkNodes.
                    Node linkIDNode = ((Node)iter.next()).selectSingleNode("./*[local-name()='id']");
                    QueryRequest linkRequest = new QueryRequest();
                    linkRequest.setSearch(linkIDNode.getText());
                    linkRequest.setProperties(new PropEnum[]{
                            PropEnum.objectClass,
                            PropEnum.searchPath,
                            PropEnum.storeID
                    });
                    requests.add(linkRequest);
                }
                BaseClass[] replies = queryCMObjects(requests.toArray(new QueryRequest[0]));
                // Replies are paired with links by position, and the length check keeps that
                // pairing valid.
                if (replies!=null && replies.length==linkNodes.size())
                {
                    // we have matched replies so replace topics with store id
                    for(int i=0;i<replies.length;i++)
                    {
                        // A null entry, meaning no match or several matches, leaves that id text
                        // unchanged; otherwise the id becomes the object's store id.
                        if (replies[i]!=null)
                        {
                            BaseClass baseClass = replies[i];
                            Node linkIDNode = ((Node)linkNodes.get(i)).selectSingleNode("./*[local-name()='id']");
                            linkIDNode.setText(baseClass.getStoreID().getValue().get_value());
                        }
                    }
                }
            }
        }
    }


    /**
     * This method is responsible for replacing all the "taskLinkItems" with their respective
     * Content Manager Object store Ids.
     * This method also draws associated data from the associated tasks used to
     * create a SetParameterCmdSpec
     * Only applicable to Tasks
     */
    protected void replaceTaskLinkItems()
    {
        // The agent supplies the display name for eventOutput links and the parent task id for the
        // commands built below.
        BaseStepObjectContainer container = getParentTasksContainer(this.parent);
        BaseAgent baseAgent = null;
        if (container instanceof BaseAgent)
        {
            baseAgent = (BaseAgent) container;
        }

        List taskLinkNodes = htsInputMessageDoc.selectNodes("//*[local-name()='manualTask']/*[local-name()='taskLinksList']/*[local-name()='taskLink']");
        if (taskLinkNodes != null && taskLinkNodes.size() > 0)
        {
            for (int i = 0; i < taskLinkNodes.size(); i++)
            {
                Node taskLinkNode = (Node) taskLinkNodes.get(i);
                Node taskLinkIDNode = taskLinkNode.selectSingleNode("./*[local-name()='id']");
                String id = taskLinkIDNode.getText();
                // "eventOutput" is a reserved id that refers to the agent's own output rather than
                // to a sibling task.
                if (id.equals("eventOutput"))
                {
                    if (!this.validatePreview)
                    {
                        // Wrapped in question marks like the other rewritten ids; the flag below
                        // is set in preview mode as well.
                        taskLinkIDNode.setText("?eventOutput?");
                    }
                    this.eventOutputAttached = true;

                    Node taskLinkDisplayNode = taskLinkNode.selectSingleNode("./*[local-name()='display']");
                    // The display text becomes the agent's default name, or "" when it has none.
                    String agName = baseAgent.getBaseClass().getDefaultName() == null ? "" : baseAgent.getBaseClass().getDefaultName().getValue();
                    taskLinkDisplayNode.setText(agName);
                }
                else
                {
                    // Any other id is matched against the sibling tasks, and an id with no match
                    // is left unchanged.
                    AgentTask attachedTask = getAttachedTask(id);
                    if (attachedTask != null)
                    {
                        BaseAgentTaskTarget attachedTarget = getAttachedTarget(attachedTask);
                        if (!this.validatePreview)
                        {
                            // id now holds the report variable name supplied by the target and
                            // used as the reportVariables key, while the id node text becomes the
                            // task's store id in question marks.
                            id = replaceSearchPathForTSE(id, attachedTarget);

                            taskLinkIDNode.setText("?" + attachedTask.getStoreID().get_value() + "?");

                            // only one SetParameterCmd is created per variable name
                            if (id != null && !this.reportVariables.containsKey(id))
                            {
                                SetParameterCmdSpec setSPParameterCmd =
                                   new SetParameterCmdSpec(baseAgent.getParentTaskID(), id, id, null);
                                this.reportVariables.put(id, setSPParameterCmd);
                            }
                        }
                        // Runs in preview mode too, so the dependency is recorded even though no
                        // ids were rewritten.
                        attachedTarget.addDependentStepId(this.humanTaskStoreId);
                    }
                }
            }
        }
    }


    /**
     * This method is responsible for replacing the ids of the "futureTask" items
     * with the store ids of their attached tasks.
     */
    protected void replaceFutureTaskIds()
    {
        BaseStepObjectContainer container = getParentTasksContainer(this.parent);
        BaseAgent baseAgent = null;
        if (container instanceof BaseAgent)
        {
            baseAgent = (BaseAgent) container;
        }

        List futureTaskNodes = htsInputMessageDoc.selectNodes("//*[local-name()='manualTask']/*[local-name()='futureTaskList']/*[local-name()='futureTask']");
        if (futureTaskNodes != null && futureTaskNodes.size() > 0)
        {
            for (int i = 0; i < futureTaskNodes.size(); i++)
            {
                Node futureTaskNode = (Node) futureTaskNodes.get(i);
                Node futureTaskIDNode = futureTaskNode.selectSingleNode("./*[local-name()='id']");
                String id = futureTaskIDNode.getText();
                // Only ids that match a sibling task are rewritten, to the task's store id in
                // question marks; in preview mode or with no match the text stays as it was.
                AgentTask attachedTask = getAttachedTask(id);
                if (attachedTask != null)
                {
                    if (!this.validatePreview)
                    {
                        id = attachedTask.getStoreID().get_value();
                        futureTaskIDNode.setText("?" + id + "?");
                    }
                }
            }
        }
    }


    /**
     * Builds one query per user and then one per group, each asking for object class, search path
     * and store id. Results come back in the same order, users first and then groups; for example,
     * two users and one group give a three-entry array with the group at index 2.
     */
    protected BaseClass[] checkCMRecipients(List<String> users,
                                       List<String> groups)
            throws AgentServiceException
    {
        // check members
        ArrayList<QueryRequest> requests = new ArrayList<QueryRequest>(
                   users.size() + groups.size());
        for (String user : users)
        {
            QueryRequest userRequest = new QueryRequest();
            userRequest.setSearch(user);
            userRequest.setProperties(new PropEnum[]{
                PropEnum.objectClass,
                PropEnum.searchPath,
                PropEnum.storeID
            });
            requests.add(userRequest);
        }
        for (String group : groups)
        {
            QueryRequest groupRequest = new QueryRequest();
            groupRequest.setSearch(group);
            groupRequest.setProperties(new PropEnum[]{
              PropEnum.objectClass,
              PropEnum.searchPath,
              PropEnum.storeID
            });
            requests.add(groupRequest);
        }
        return queryCMObjects(requests.toArray(new QueryRequest[0]));
    }


    /**
     * This method is responsible for querying CM for multiple QueryRequests. IF
     * the request is already in the cache, that result is returned.
     * @param requests
     * @return the list of BaseClasses from this CM query.
     * @throws AgentServiceException
     */
    protected BaseClass[] queryCMObjects(QueryRequest[] requests)
            throws AgentServiceException
    {
        // only the requests not yet in the cache are sent to CM
        ArrayList<QueryRequest> requestsToMake = new ArrayList<QueryRequest>();
        for(int i=0; i<requests.length; i++)
        {
            if (!this.userCache.containsKey(requests[i].getSearch()))
            {
                requestsToMake.add(requests[i]);
            }
        }
        // the requests are sent in batches of batch_size
        int batch_size = 100;
        // For example, 250 uncached requests go out as 100, 100 and then 50. Clearing the subList
        // view removes the sent requests from requestsToMake, and the loop ends once it is empty.
        while(requestsToMake.size()>0)
        {
            List<QueryRequest> batch_requests = null;
            if (requestsToMake.size()>batch_size)
            {
                batch_requests = requestsToMake.subList(0, batch_size);
            }
            else
            {
                batch_requests = requestsToMake;
            }
            queryCMObjects(batch_requests);
            batch_requests.clear();
        }
        // The result array parallels requests, so a search missing from the cache yields null, and
        // duplicate searches each read the same entry.
        BaseClass[] baseClasses = new BaseClass[requests.length];
        for(int i=0; i<requests.length; i++)
        {
            baseClasses[i] = this.userCache.get(requests[i].getSearch());
        }
        return baseClasses;
    }


    /**
     * Sends the whole batch in one queryMultiple call on a freshly opened port, which the finally
     * block closes whether or not the call throws. Client and security failures are rethrown as
     * AgentServiceException.
     */
    private void queryCMObjects(List<QueryRequest> requestsToMake)
            throws AgentServiceException
    {
        QueryReply[] replies = null;
        if (requestsToMake.size() > 0)
        {
            ContentManagerServiceClientPort cm_port = getCMPort();
            try {
                replies = cm_port.queryMultiple(requestsToMake.toArray(new QueryRequest[0]));
            }
            catch (SDKClientException sce) {
                throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, sce);
            }
            catch (EMFSecurityException ese) {
                throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, ese);
            }
            finally {
                if (cm_port != null)
                {
                    cm_port.close();
                }
            }

            if (replies != null && replies.length>0)
            {
                // Replies are paired with requests by position, so reply i belongs to request i of
                // this batch.
                for(int i=0;i < replies.length; i++)
                {
                    BaseClass[] replyBaseClasses = replies[i].getQueryResult();
                    // if there is only one result, we store that result into the cache
                    if (replyBaseClasses!=null && replyBaseClasses.length==1)
                    {
                        BaseClass replyBaseClass = replyBaseClasses[0];
                        // Searches with zero or several results are not cached, so later calls
                        // send them again and read them back as null.
                        this.userCache.put(requestsToMake.get(i).getSearch(), replyBaseClass);
                    }
                }
            }
        }
    }


    /**
     * Collects the search paths of Account replies and skips nulls; the set removes duplicates, so
     * the list order is not the reply order.
     */
    private List<String> getUsers(BaseClass[] replies)
    {
        Set<String> users = new HashSet<String>();
        if (replies!=null)
        {
            for(BaseClass reply : replies)
            {
                if (reply!=null && reply instanceof Account)
                {
                    users.add(reply.getSearchPath().getValue());
                }
            }
        }
        return new ArrayList<String>(users);
    }


    /**
     * Every non-null reply that is not an Account counts as a group.
     */
    private List<String> getGroups(BaseClass[] replies)
    {
        Set<String> groups = new HashSet<String>();
        if (replies!=null)
        {
            for(BaseClass reply : replies)
            {
                if (reply!=null && !(reply instanceof Account))
                {
                    groups.add(reply.getSearchPath().getValue());
                }
            }
        }
        return new ArrayList<String>(groups);
    }


    /**
     * This method extracts the intended value from the given
     * list of nodes. Non-constant values are built from the first
     * row of the working partition.
     * @param nodeList
     * @return the values of the nodes
     */
    private List<String> getNodeListValues(List nodeList)
    {
        ArrayList<String> returnValue = new ArrayList<String>();

        Iterator it = nodeList.iterator();
        while (it.hasNext())
        {
            Node node = (Node) it.next();
            String nodeValue = node.getText();
            // Each node's text is a template; constant text is kept exactly as written.
            ResultSetLineBuilder lineBuilder = new ResultSetLineBuilder(this.workingPartition, ResultSetTypeEnum.XML, nodeValue);
            if (!lineBuilder.isConstant())
            {
                Iterator it2 = this.workingPartition.getData();
                // An empty partition leaves the raw template text in place.
                if (it2.hasNext())
                {
                    ResultSetKey rsk = (ResultSetKey) it2.next();
                    nodeValue = lineBuilder.buildLine(rsk);
                }
            }
            returnValue.add(nodeValue);
        }
        return returnValue;
    }


    /**
     * Each call returns a new client port for the job headers; the caller closes it after its
     * query.
     */
    ContentManagerServiceClientPort getCMPort()
    {
        return Client.instance().getContentManagerServiceClient(this.headers);
    }


    /**
     * This method returns the AgentTask object with the associative
     * search path, storeID, or name as the given id
     * @param id
     * @return the matching AgentTask, or null
     */
    private AgentTask getAttachedTask(String id)
    {
        AgentTask agentTask = null;
        // With no parent step the result is null.
        if (null != this.parent)
        {
            List<BaseStepObject> steps = getParentTasksContainer(this.parent).getSubSteps();
            Iterator<BaseStepObject> it = steps.iterator();
            while (it.hasNext())
            {
                BaseStepObject step = it.next();
                if (step instanceof AgentTask)
                {
                    AgentTask taskStep = (AgentTask) step;
                    // The first matching sibling wins, so the order of the sub-steps decides when
                    // names collide.
                    if (id.equals(taskStep.getSearchPathStoreID()) ||
                            id.equals(taskStep.getSearchPath()) ||
                            id.equals(taskStep.getBaseClass().getDefaultName().getValue()))
                    {
                        // we check if the id equals the search path, storeID or name of the task
                        agentTask = taskStep;
                        break;
                    }
                }
            }
        }
        return agentTask;
    }


    /**
     * this method gets the attached target from the given agentTask
     * @param agentTask
     * @return the BaseAgentTaskTarget object
     */
    private BaseAgentTaskTarget getAttachedTarget(AgentTask agentTask)
    {
        // The cast requires the task's first sub-step to be a BaseAgentTaskTarget.
        List<BaseStepObject> targets = agentTask.getSubSteps();

        // only the first target is used
        Object obj = targets.get(0);
        return (BaseAgentTaskTarget) obj;
    }


    /**
     * this method gets the parent BaseStepObjectContainer for the given BaseStepObject
     * @param parent
     * @return the BaseStepObjectContainer that parents the given BaseStepObject
     */
    private BaseStepObjectContainer getParentTasksContainer(BaseStepObject parent)
    {
        // Returns the parent's own parent, so the human task step's siblings are the ones
        // searched.
        return (BaseStepObjectContainer) parent.getParent();
    }


    /**
     * This method returns the substituted search path value for use by TSE
     * Only applicable to Tasks
     * @param id
     * @param attachedTarget
     * @return the substituted search path value
     */
    private String replaceSearchPathForTSE(String id, BaseAgentTaskTarget attachedTarget)
    {
        String reportSPVarName = null;
        // Reuses the variable already registered on the target, so several task links to one
        // target share one variable; the returned name depends only on the target.
        if (!attachedTarget.SaveTaskInfoCmdExistsForTaskID())
        {
            // no save task info command yet, so the variable is created here
            reportSPVarName = attachedTarget.saveTaskInfoVariable();
        }
        else
        {
            SaveTaskInfoCmdSpec savedSpec = attachedTarget.getSaveTaskInfoCmdSpecForTaskID();
            reportSPVarName = savedSpec.reportVar;
        }

        return reportSPVarName;
    }
}
