/*
 * Holds XPath strings and dom4j namespace and name constants for reading and building human-task
 * XML documents: task and notification definitions, manual-task presentation data (subject,
 * descriptions, links, icon, deadlines) and the groups and users listed under people assignments.
 * Expressions starting with "//" search the whole document from any context. Those starting with
 * "./" only look at the children of a node already selected. Every step tests local-name() alone,
 * so matches do not depend on which namespace or prefix the source document binds. The QName
 * constants pin names to one of two namespaces for element lookup or creation. There are no
 * methods and no mutable state.
 */
package com.norbevia.asv.taskTargets.humanTask;

import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Only public static final fields, so callers read the constants directly and never need an
 * instance.
 */
public class HumanTaskHelper {
    /**
     * Returns the priority child of either a beplTask or a beplNotification element; it equals
     * bpelXPATH followed by one child step, so a document holding both kinds yields one node per
     * element that has a priority.
     */
    public static final String  priorityXPATH                   = "//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='priority']";
    public static final String  bpelXPATH                       = "//*[local-name()='beplNotification' or local-name()='beplTask']";
    /**
     * The two expressions below split bpelXPATH by kind, for callers that must handle
     * notifications and tasks differently.
     */
    public static final String  notificationXPATH               = "//*[local-name()='beplNotification']";
    public static final String  taskXPATH                       = "//*[local-name()='beplTask']";

    /**
     * This and the next two expressions reach item elements through a list wrapper under
     * manualTask. An item placed directly under manualTask, without its wrapper, is not matched.
     */
    public static final String  taskLinkXPATH                   = "//*[local-name()='manualTask']/*[local-name()='taskLinksList']"
                                                                        + "/*[local-name()='taskLink']";

    public static final String  linkXPATH                       = "//*[local-name()='manualTask']/*[local-name()='linksList']"
                                                                        + "/*[local-name()='link']";

    public static final String  futureTaskXPATH                 = "//*[local-name()='manualTask']/*[local-name()='futureTaskList']"
                                                                        + "/*[local-name()='futureTask']";

    /**
     * Absolute paths to single-valued manualTask children; a document may still contain several,
     * and the caller decides which node to use.
     */
    public static final String  iconXPATH                       = "//*[local-name()='manualTask']/*[local-name()='taskIconPath']";
    public static final String  manualTaskXPATH                 = "//*[local-name()='manualTask']";

    /**
     * Follows the fixed chain
     * peopleAssignments/potentialOwners/from/literal/organizationalEntity/groups/group under
     * beplTask only. A from element that holds no literal yields no nodes.
     */
    public static final String  potentialOwnersGroupXPATH       = "//*[local-name()='beplTask']/*[local-name()='peopleAssignments']/"
                                                                        + "*[local-name()='potentialOwners']/*[local-name()='from']/"
                                                                        + "*[local-name()='literal']/*[local-name()='organizationalEntity']/"
                                                                        + "*[local-name()='groups']/*[local-name()='group']";

    public static final String  potentialOwnersUsersXPATH       = "//*[local-name()='beplTask']/*[local-name()='peopleAssignments']/"
                                                                        + "*[local-name()='potentialOwners']/*[local-name()='from']/"
                                                                        + "*[local-name()='literal']/*[local-name()='organizationalEntity']/"
                                                                        + "*[local-name()='users']/*[local-name()='user']";

    public static final String  descriptionXPATH                = "//*[local-name()='manualTask']/*[local-name()='description']";

    /**
     * Compares the contentType attribute by exact string. For example, 'text/html' matches, but
     * 'text/html; charset=UTF-8' or a description with no contentType is matched only by
     * descriptionXPATH.
     */
    public static final String  htmlDescriptionXPATH            = "//*[local-name()='manualTask']/*[local-name()='description' "
                                                                        + "and @contentType='text/html']";

    public static final String  plainDescriptionXPATH           = "//*[local-name()='manualTask']/*[local-name()='description' "
                                                                        + "and @contentType='text/plain']";

    public static final String  subjectXPATH                    = "//*[local-name()='manualTask']/*[local-name()='subject']";

    /**
     * Recipients are read only under beplNotification, while potential owners above are read only
     * under beplTask.
     */
    public static final String  recipientGroupXPATH             = "//*[local-name()='beplNotification']/*[local-name()='peopleAssignments']/"
                                                                        + "*[local-name()='recipients']/*[local-name()='from']/*[local-name()='literal']/"
                                                                        + "*[local-name()='organizationalEntity']/*[local-name()='groups']/"
                                                                        + "*[local-name()='group']";

    public static final String  recipientUserXPATH              = "//*[local-name()='beplNotification']/*[local-name()='peopleAssignments']/"
                                                                        + "*[local-name()='recipients']/*[local-name()='from']/*[local-name()='literal']/"
                                                                        + "*[local-name()='organizationalEntity']/*[local-name()='users']/"
                                                                        + "*[local-name()='user']";

    /**
     * Stakeholders may sit under either element kind, so this and the next expression use the same
     * two-name test as bpelXPATH.
     */
    public static final String  stakeholderGroupXPATH           = "//*[local-name()='beplNotification' or local-name()='beplTask']/"
                                                                        + "*[local-name()='peopleAssignments']/*[local-name()='taskStakeholders']/"
                                                                        + "*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/"
                                                                        + "*[local-name()='groups']/*[local-name()='group']";

    public static final String  stakeholderUserXPATH            = "//*[local-name()='beplNotification' or local-name()='beplTask']/"
                                                                        + "*[local-name()='peopleAssignments']/*[local-name()='taskStakeholders']/"
                                                                        + "*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/"
                                                                        + "*[local-name()='users']/*[local-name()='user']";

    /**
     * Business administrators are reached at the group level only; this class defines no
     * user-level expression for that role.
     */
    public static final String  businessAdminGroupXPATH         = "//*[local-name()='beplNotification' or local-name()='beplTask']/"
                                                                        + "*[local-name()='peopleAssignments']/*[local-name()='businessAdministrators']/"
                                                                        + "*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/"
                                                                        + "*[local-name()='groups']/*[local-name()='group']";

    /**
     * Deadline elements for starting and completing the manual task. Each node is returned whole,
     * and its content is read by the caller.
     */
    public static final String  deadlineStartXPATH              = "//*[local-name()='manualTask']/*[local-name()='startFor']";
    public static final String  deadlineCompleteXPATH           = "//*[local-name()='manualTask']/*[local-name()='completeFor']";

    /**
     * Relative expressions: each looks only at the direct children of the node it is evaluated
     * against, for example a group or futureTask node returned by an absolute expression.
     * Evaluated against a document root, they find nothing unless the root has that child.
     */
    public static final String  displayXPATH                    = "./*[local-name()='display']";
    public static final String  idXPATH                         = "./*[local-name()='id']";
    public static final String  formatXPATH                     = "./*[local-name()='format']";
    public static final String  localeXPATH                     = "./*[local-name()='locale']";
    public static final String  objectClassXPATH                = "./*[local-name()='objectClass']";
    public static final String  taskTypeXPATH                   = "./*[local-name()='taskType']";
    /**
     * Takes the display child of futureTask children, so it is meant for a futureTaskList node
     * rather than an individual futureTask.
     */
    public static final String  futureTaskDisplayXPATH          = "./*[local-name()='futureTask']/*[local-name()='display']";

    /**
     * Namespace.get takes a prefix and a URI. The prefixes "impl" and "ht" are what dom4j writes
     * when it serialises elements built from these QNames.
     */
    public static final Namespace  NS_HTS  = Namespace.get("impl", "http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
    public static final Namespace  NS_HT   = Namespace.get("ht", "http://www.example.org/WS-HT");

    /**
     * Unlike the XPath strings, QNames match on namespace URI as well as local name, so
     * Element.element(QName) finds a child only if its namespace matches exactly.
     */
    public static final QName       priorityQN                   = new QName("priority", NS_HTS);
    /**
     * peopleAssignments is in NS_HTS, while the role elements beneath it are in NS_HT; a tree
     * built from these constants therefore mixes both namespaces on one path.
     */
    public static final QName       peopleAssignmentsQN                   = new QName("peopleAssignments", NS_HTS);
    public static final QName       presentationElementsQN                   = new QName("presentationElements", NS_HTS);

    /**
     * The role names used in the people-assignment paths, all in NS_HT.
     */
    public static final QName       recipientsQN           = new QName("recipients", NS_HT);
    public static final QName       potentialOwnersQN           = new QName("potentialOwners", NS_HT);
    public static final QName       businessAdministratorsQN    = new QName("businessAdministrators", NS_HT);
    public static final QName       taskStakeholdersQN          = new QName("taskStakeholders", NS_HT);

    /**
     * The nested chain from, literal, organizationalEntity, then users/user or groups/group,
     * matching the steps the people-assignment XPaths walk through.
     */
    public static final QName       fromQN                  = new QName("from", NS_HT);
    public static final QName       literalQN               = new QName("literal", NS_HT);
    public static final QName       organizationalEntityQN  = new QName("organizationalEntity", NS_HT);
    public static final QName       usersQN                  = new QName("users", NS_HT);
    public static final QName       userQN                   = new QName("user", NS_HT);
    public static final QName       groupsQN                 = new QName("groups", NS_HT);
    public static final QName       groupQN                  = new QName("group", NS_HT);

    /**
     * Subject and description use NS_HTS. The contentType attribute that separates HTML from plain
     * text is not part of the QName and must be set or read separately.
     */
    public static final QName       subjectQN               = new QName("subject", NS_HTS);
    public static final QName       descriptionQN               = new QName("description", NS_HTS);

    /**
     * The local names match the icon and future-task list steps in iconXPATH and futureTaskXPATH,
     * bound here to NS_HTS.
     */
    public static final QName       iconQN                     = new QName("taskIconPath", NS_HTS);
    public static final QName       futureTaskListQN           = new QName("futureTaskList", NS_HTS);

}
