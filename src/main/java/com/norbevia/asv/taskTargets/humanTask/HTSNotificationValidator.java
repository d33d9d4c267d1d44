package com.norbevia.asv.taskTargets.humanTask;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Use this class when the task target being actioned is a notification.
 *
 */
public class HTSNotificationValidator extends HTSValidator
{
    /**
     * Must equal the name of ROLES.RECIPIENT, because hasRole matches entities by enum name rather
     * than by the constant itself.
     */
    private static final String HTS_RECIPIENT = "RECIPIENT";

    /**
     * Construct a HTS Validator for <code>beplNotification</code> styled BIBUS objects.
     * @param humanTaskXMLDoc   The XML Document that needs to be validated.
     * @param validationResult  Validation handler for recieving validation messages.
     * @param jobHeaders        The BIBUS headers.
     * @throws AgentServiceException
     */
    public HTSNotificationValidator(Document humanTaskXMLDoc,
            ValidationResultHandler validationResult, JobBiBusHeaders jobHeaders) throws AgentServiceException
    {
        // The base constructor stores the document and BiBus header that every lookup below
        // depends on, so it has to run first.
        super(humanTaskXMLDoc, validationResult, jobHeaders);

        // Pull out the Subject for a notification
        Node subjectNode = getHumanTaskDocument().selectSingleNode(
        "//*[local-name()='manualTask']/*[local-name()='subject']");
        setSubject(subjectNode);

        // Pull out the Description for a notification
        Node bodyTextNode = getHumanTaskDocument().selectSingleNode(
        "//*[local-name()='manualTask']/*[local-name()='description' and @contentType='text/plain']");
        setBody(bodyTextNode);

        // Pull out the Priority for a notification or task
        Node priorityTextNode = getHumanTaskDocument().selectSingleNode(
        "//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='priority']");
        // The priority path matches either a notification or a task root, so the same expression
        // serves both validators.
        setPriority(priorityTextNode);

        // Pull out the recipient Users search paths for a notification
        List<Node> recipsUsersNode = getHumanTaskDocument().selectNodes(
        "//*[local-name()='beplNotification']/*[local-name()='peopleAssignments']/*[local-name()='recipients']/"
                + "*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/"
                + "*[local-name()='users']/*[local-name()='user']");

        // Pull out the recipient Groups search paths for a notification
        List<Node> recipsGroupsNode = getHumanTaskDocument().selectNodes(
        "//*[local-name()='beplNotification']/*[local-name()='peopleAssignments']/*[local-name()='recipients']/"
                + "*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/"
                + "*[local-name()='groups']/*[local-name()='group']");

        // Each call queries Content Manager, and a failed query is thrown as
        // AgentServiceException, which aborts construction. Recipients are read only from a
        // beplNotification root.
        setOrganizationalEntities(recipsUsersNode, ENTITY_TYPE.USER, ROLES.RECIPIENT);
        setOrganizationalEntities(recipsGroupsNode, ENTITY_TYPE.GROUP, ROLES.RECIPIENT);

        // Pull out the task groups search paths
        List<Node> stakeGroupsNode = getHumanTaskDocument().selectNodes(
        "//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='peopleAssignments']/"
                + "*[local-name()='taskStakeholders']/*[local-name()='from']/*[local-name()='literal']/"
                + "*[local-name()='organizationalEntity']/*[local-name()='groups']/*[local-name()='group']");

        // Pull out the task users search paths
        List<Node> stakeUsersNode = getHumanTaskDocument().selectNodes(
        "//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='peopleAssignments']/"
                + "*[local-name()='taskStakeholders']/*[local-name()='from']/*[local-name()='literal']/"
                + "*[local-name()='organizationalEntity']/*[local-name()='users']/*[local-name()='user']");

        // An empty node list still stores an empty list under the role, so the STAKE_HOLDER key
        // exists even when no stakeholder paths were found.
        setOrganizationalEntities(stakeGroupsNode, ENTITY_TYPE.GROUP, ROLES.STAKE_HOLDER);
        setOrganizationalEntities(stakeUsersNode, ENTITY_TYPE.USER, ROLES.STAKE_HOLDER);
    }

    /* (non-Javadoc)
     * @see com.norbevia.asv.taskTargets.humanTask.HTSValidator#validate()
     */
    public void validate()
    {
        // The base checks run first, so the recipient warning comes after any base messages.
        super.validate();

        // Make sure the recipient exists
        List<Entity> entities = getOrganizationalEntities();
        // Roles stored with an empty list do not count. With no recipient paths this is false, and
        // only a warning is raised, not an error.
        boolean hasRecipient = hasRole(entities, HTS_RECIPIENT);
        if (!hasRecipient) {
            getHandler().addValidationMessage(
                    new I18NMessage(AsvI18NCode.MSG_ASV_RECIPIENT_MISSING, new Object[] {}, SeverityEnum.warn));
        }
    }
}
