package com.norbevia.asv.taskTargets.humanTask;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Use this class when the task target being actioned is a human task.
 *
 */
public class HTSTaskValidator extends HTSValidator
{
    /**
     * Construct a HTS Validator for <code>beplTask</code> styled BIBUS objects.
     * @param humanTaskXMLDoc   The XML Document that needs to be validated.
     * @param validationResult  Validation handler for recieving validation messages.
     * @param jobHeaders        The BIBUS headers.
     * @throws AgentServiceException
     */
    public HTSTaskValidator(Document humanTaskXMLDoc, ValidationResultHandler validationResult, JobBiBusHeaders jobHeaders)
            throws AgentServiceException
    {
        // The base constructor must run before getHumanTaskDocument is usable.
        super(humanTaskXMLDoc, validationResult, jobHeaders);

        // Pull out the Subject for a task
        Node subjectNode = getHumanTaskDocument().selectSingleNode(
        "//*[local-name()='manualTask']/*[local-name()='subject']");
        setSubject(subjectNode);

        // Pull out the Description for a task
        Node bodyTextNode = getHumanTaskDocument().selectSingleNode(
        "//*[local-name()='manualTask']/*[local-name()='description' and @contentType='text/plain']");
        setBody(bodyTextNode);

        // Only a DatatypeFactory configuration failure is caught here and rethrown as a validation
        // failure. Both deadlines are optional and stay null when their element is absent.
        try {
            // Pull out the Start Deadline for a task
            Node startDeadline = getHumanTaskDocument().selectSingleNode(
            "//*[local-name()='manualTask']/*[local-name()='startFor']");
            setStartDeadline(startDeadline);

            // Pull out the Complete Deadline for a task
            Node completeDeadline = getHumanTaskDocument().selectSingleNode(
            "//*[local-name()='manualTask']/*[local-name()='completeFor']");
            setCompleteDeadline(completeDeadline);
        } catch (DatatypeConfigurationException e) {
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_VALIDATION_FAIL, new Object[] { e.getMessage() });
        }

        // Pull out the Priority for a task
        Node priorityTextNode = getHumanTaskDocument().selectSingleNode(
        "//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='priority']");
        // This shares the notification's priority path, which accepts either root element.
        setPriority(priorityTextNode);

        // Potential owners are read only from a beplTask root, never from a notification.
        List<Node> potUsersNode = getHumanTaskDocument().selectNodes(
        "//*[local-name()='beplTask']/*[local-name()='peopleAssignments']/*[local-name()='potentialOwners']/"
                + "*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/"
                + "*[local-name()='users']/*[local-name()='user']");

        // Potential Owners can be a combination of groups and users
        List<Node> potGroupsNode = getHumanTaskDocument().selectNodes(
        "//*[local-name()='beplTask']/*[local-name()='peopleAssignments']/*[local-name()='potentialOwners']/"
                + "*[local-name()='from']/*[local-name()='literal']/*[local-name()='organizationalEntity']/"
                + "*[local-name()='groups']/*[local-name()='group']");

        // Groups are added before users, so the POTENTIAL_OWNER list holds group entries first.
        setOrganizationalEntities(potGroupsNode, ENTITY_TYPE.GROUP, ROLES.POTENTIAL_OWNER);
        setOrganizationalEntities(potUsersNode, ENTITY_TYPE.USER, ROLES.POTENTIAL_OWNER);

        // Pull out the task stakeholder groups search paths
        List<Node> stakeGroupsNode = getHumanTaskDocument().selectNodes(
        "//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='peopleAssignments']/"
                + "*[local-name()='taskStakeholders']/*[local-name()='from']/*[local-name()='literal']/"
                + "*[local-name()='organizationalEntity']/*[local-name()='groups']/*[local-name()='group']");

        // Pull out the task stakholder users search paths
        List<Node> stakeUsersNode = getHumanTaskDocument().selectNodes(
        "//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='peopleAssignments']/"
                + "*[local-name()='taskStakeholders']/*[local-name()='from']/*[local-name()='literal']/"
                + "*[local-name()='organizationalEntity']/*[local-name()='users']/*[local-name()='user']");

        setOrganizationalEntities(stakeGroupsNode, ENTITY_TYPE.GROUP, ROLES.STAKE_HOLDER);
        setOrganizationalEntities(stakeUsersNode, ENTITY_TYPE.USER, ROLES.STAKE_HOLDER);
    }

    /* (non-Javadoc)
     * @see com.norbevia.asv.taskTargets.humanTask.HTSValidator#validate()
     */
    public void validate()
    {
        ValidationResultHandler validationResults = super.getHandler();

        // Make sure the stakholders exists
        List<Entity> entities = super.getOrganizationalEntities();
        // With no entities at all, the base check already reports MSG_ASV_NO_USERS_OR_GROUPS, so
        // the stakeholder error is only added when other roles were assigned. Stakeholder messages
        // are added before any base messages.
        if (!entities.isEmpty()) {
            // Returns an empty list when no stakeholder paths were found, because the constructor
            // stores an empty list for the role.
            List<Entity> stakeholders = super.getOrganizationalEntitiesByRole(ROLES.STAKE_HOLDER);
            if (stakeholders.isEmpty()) {
                validationResults.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_STAKEHOLDER_MISSING,
                        new Object[] {}, SeverityEnum.error));
            }
        }

        // validate the rest of the XML document
        super.validate();
    }
}
