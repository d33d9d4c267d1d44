package com.norbevia.asv.taskTargets.humanTask;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.util.DataTypeUtil;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.Duration;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Exposes common methods for allowing validation of human task target XML
 */
public abstract class HTSValidator
{
    // Roles...
    public enum ROLES
    {
        /**
         * hasRole compares these names against plain strings, so renaming a constant breaks those
         * checks without a compile error.
         */
        STAKE_HOLDER, RECIPIENT, POTENTIAL_OWNER
    };

    // Type
    public enum ENTITY_TYPE
    {
        USER, GROUP
    };

    /**
     * Subject string as defined in the XML document.
     */
    private String m_subject;
    /**
     * Description string as defined in the XML document.
     */
    private String m_body;
    private String m_priority;
    /**
     * Both durations stay null when the document has no deadline, and checkDeadlines then skips
     * the comparison.
     */
    private Duration m_startFor;
    private Duration m_completeFor;
    /**
     * The XML document that needs to be validated against.
     */
    private Document m_humanTaskXMLDoc;
    private ValidationResultHandler m_validationResult;
    /**
     * Organizational entities that are part of the document i.e. recipients, stakeholders, potential owners etc.
     */
    private Map<ROLES, List<Entity>> m_entities;
    private BiBusHeader m_header;

    private static final String HTS_POTENTIAL_OWNER = "POTENTIAL_OWNER";

    /**
     * The empty-string defaults let validate test length without null checks, so an absent
     * subject, body or priority is reported as missing. m_entities stays null until the first
     * setOrganizationalEntities call, and the entity getters rely on that call having happened.
     */
    public HTSValidator(Document humanTaskXMLDoc, ValidationResultHandler validationResult, JobBiBusHeaders jobHeaders)
    {
        m_subject = "";
        m_body = "";
        m_priority = "";
        m_humanTaskXMLDoc = humanTaskXMLDoc;
        m_validationResult = validationResult;
        m_header = jobHeaders.getBiBusHeader();
    }

    /**
     * Retrieve and add the specified Organizational Entities (either groups or users).
     * @param orgEnts       Organizational Entities search paths.
     * @param type          Type of the entity, either users or groups.
     * @param role          Role that the entity is playing in this document e.g. RECIPIENT.
     * @throws AgentServiceException
     */
    public void setOrganizationalEntities(List<Node> orgEnts, ENTITY_TYPE type, ROLES role) throws AgentServiceException
    {
        // The map is created lazily so that successive calls for different roles share one map.
        if (m_entities == null) {
            m_entities = new HashMap<ROLES, List<Entity>>();
        }

        List<Entity> entities = new ArrayList<Entity>(orgEnts.size());
        QueryReply[] replies = null;
        try {
            replies = getOrganizationalEntitiesFromCM(orgEnts);
        } catch (SDKClientException ex) {
            String msg = "[" + ex.getClass().getName() + "] " + ex.getLocalizedMessage();
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_VALIDATION_FAIL, new Object[] { msg }, ex,
                    SeverityEnum.error);
        } catch (EMFSecurityException ex) {
            String msg = "[" + ex.getClass().getName() + "] " + ex.getLocalizedMessage();
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_VALIDATION_FAIL, new Object[] { msg }, ex,
                    SeverityEnum.error);
        }

        // Replies are paired with nodes by index, so this relies on queryMultiple returning one
        // reply per request, in request order. An empty orgEnts gives zero replies and stores an
        // empty list.
        for (int i = 0; i < replies.length; i++) {
            QueryReply reply = replies[i];
            BaseClass[] result = reply.getQueryResult();

            Entity orgEntity = new Entity();
            orgEntity.setSearchPath(orgEnts.get(i).getStringValue());
            // An empty result means the search path matched no Content Manager object;
            // isValidCMObject reports this during validate.
            orgEntity.setEntity(result);
            orgEntity.setEntityType(type);
            orgEntity.setRole(role);
            entities.add(orgEntity);
        }

        // If we have already found Org Entities for this task document then just add these to the list
        if (m_entities.containsKey(role)) {
            List<Entity> existingEntityList = m_entities.get(role);
            existingEntityList.addAll(entities);
        } else {
            m_entities.put(role, entities);
        }
    }

    /**
     * Sets the subject element for the XML document.
     * @param subjectNode   The Subject Text Node
     */
    public void setSubject(Node subjectNode)
    {
        // A null node leaves the previous value, which is initially "".
        if (subjectNode != null) {
            m_subject = subjectNode.getStringValue();
        }
    }

    String getSubject()
    {
        return m_subject;
    }

    /**
     * Sets the task priority for the XML document.
     * @param priorityNode   The Priority Text Node
     */
    public void setPriority(Node priorityNode)
    {
        if (priorityNode != null) {
            m_priority = priorityNode.getStringValue();
        }
    }

    String getPriority()
    {
        return m_priority;
    }

    /**
     *
     * @param start  Start Deadline body text
     */
    public void setStartDeadline(Node start) throws DatatypeConfigurationException
    {
        if (start != null) {
            // The text must be in xs:duration form, such as "P2D" or "PT4H".
            m_startFor = DataTypeUtil.getDataTypeFactory().newDuration(start.getStringValue());
        }
    }

    Duration getStartDeadline()
    {
        return m_startFor;
    }

    /**
     *
     * @param complete   Complete Deadline body text
     */
    public void setCompleteDeadline(Node complete) throws DatatypeConfigurationException
    {
        if (complete != null) {
            m_completeFor = DataTypeUtil.getDataTypeFactory().newDuration(complete.getStringValue());
        }
    }

    Duration getCompleteDeadline()
    {
        return m_completeFor;
    }

    /**
     * Sets the description element for the XML document.
     * @param body  The Description Text Node
     */
    public void setBody(Node body)
    {
        if (body != null) {
            m_body = body.getStringValue();
        }
    }

    String getBody()
    {
        return m_body;
    }

    Document getHumanTaskDocument()
    {
        return m_humanTaskXMLDoc;
    }

    ValidationResultHandler getHandler()
    {
        return m_validationResult;
    }

    /**
     * Returns all the organizational entities that the document may (optionally) contain.
     * @return  List of organizational entities.
     */
    List<Entity> getOrganizationalEntities()
    {
        // All roles are flattened into a fresh list. The order across roles follows HashMap
        // iteration and is not fixed.
        List<Entity> entsList = new ArrayList<Entity>();
        Collection<List<Entity>> values = m_entities.values();
        for (Iterator<List<Entity>> iterator = values.iterator(); iterator.hasNext();) {
            List<Entity> list = iterator.next();
            entsList.addAll(list);
        }

        return entsList;
    }

    /**
     * Returns organizational entities for the specified role.  An empty list is returned if the role has no entities.
     * @param role  The role you want to return the entities for.
     * @return  The list of organizational entities for the role specified.
     */
    List<Entity> getOrganizationalEntitiesByRole(ROLES role)
    {
        List<Entity> entities = new ArrayList<Entity>();
        if (m_entities.containsKey(role)) {
            // This returns the stored list itself, not a copy, so adding to it changes the
            // validator's own state.
            entities = m_entities.get(role);
        }
        return entities;
    }

    /**
     * Return the Users or Groups for the specified role.
     * @param group If <code>true</code>, return the the Groups for the role, if <code>false</code> return the Users.
     * @param role  The role you want to return the entities for.
     * @return  The list of organizational entities for the role specified.
     */
    List<Entity> getOrganizationalEntitiesByType(boolean group, ROLES role)
    {
        List<Entity> found = new ArrayList<Entity>();
        if (m_entities.containsKey(role)) {
            for (Entity orgEnt : m_entities.get(role)) {
                // Entities are split on isGroup, so every entity falls into exactly one of the two
                // results.
                if (group && orgEnt.isGroup()) {
                    found.add(orgEnt);
                } else if ((!group) && (!orgEnt.isGroup())) {
                    found.add(orgEnt);
                }
            }
        }
        return found;
    }

    /**
     * Will validate and propagate messages through the Validation Result Handler supplied by the caller. This is
     * used for dynamic validation.
     */
    public void validate()
    {
        // first of all, validate each role targeted... Stakeholders, Recipients, Potential Owners.
        List<Entity> entities = getOrganizationalEntities();

        // Do we have users ?
        if (entities.isEmpty()) {
            // Roles stored with empty lists contribute nothing, so this error is raised whenever
            // no role produced any entity.
            m_validationResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_NO_USERS_OR_GROUPS, new Object[] {},
                    SeverityEnum.error));
        } else {// Each organizational entity must point to a CM object in reality.
            for (Iterator<Entity> iterator = entities.iterator(); iterator.hasNext();) {
                Entity entity = iterator.next();

                // Each path that matched nothing is reported separately, with its search path as
                // the message argument.
                if (!entity.isValidCMObject()) {
                    String searchPath = entity.getSearchPath();
                    m_validationResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_INVALID_CM_OBJECT,
                            new Object[] { searchPath }, SeverityEnum.error));
                }
            }
        }

        // Check that the Deadlines are valid if they are present on the form...
        checkDeadlines();

        String subject = getSubject();
        // A missing subject is an error, while a missing body is only a warning.
        if (subject.length() == 0) {
            m_validationResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_NO_SUBJECT, new Object[] {},
                    SeverityEnum.error));
        }

        String body = getBody();
        if (body.length() == 0) {
            m_validationResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_NO_BODY_TEXT, new Object[] {},
                    SeverityEnum.warn));
        }

        String priority = getPriority();
        if (priority.length() == 0) {
            m_validationResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_NO_PRIORITY_TEXT,
                    new Object[] {}, SeverityEnum.error));
        } else {
            // Check that the priority value is between 1 .. 5
            int priorityValue = -1;
            try {
                priorityValue = Integer.parseInt(priority);
                // Values 1 to 5 inclusive are accepted, and "0" or "6" is an error. Text such as
                // "high" or " 3" (with a space) fails parseInt and yields only an info message.
                if ((priorityValue < 1) || (priorityValue > 5)) {
                    m_validationResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_PRIORITY_INVALID_VALUE,
                            new Object[] {}, SeverityEnum.error));
                }

            } catch (NumberFormatException e) {
                m_validationResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_PRIORITY_NOT_NUMERIC,
                        new Object[] {}, SeverityEnum.info));
            }
        }
    }

    /**
     * Helper method to check if the specified role exists within a notification or task.
     * @param entities  Organizational entities for a notification or task.
     * @param roleStr   The role name to check for. This is: RECIPIENT, POTENTIAL_OWNER, STAKE_HOLDER.
     * @return          True if the Role was present within the organizational entities.
     */
    protected boolean hasRole(List<Entity> entities, String roleStr)
    {
        boolean hasRecipient = false;
        for (Iterator<Entity> iterator = entities.iterator(); iterator.hasNext();) {
            Entity entity = iterator.next();
            // Stops at the first match. For example, "RECIPIENT" matches an entity whose role is
            // ROLES.RECIPIENT.
            if (entity.getRole().name().equals(roleStr)) {
                hasRecipient = true;
                break;
            }
        }
        return hasRecipient;
    }

    private QueryReply[] getOrganizationalEntitiesFromCM(List<Node> searchPaths) throws SDKClientException,
            EMFSecurityException
    {
        ContentManagerServiceClientPort contentManager = null;
        QueryReply[] replies = new QueryReply[0];

        // With no paths, Content Manager is never contacted and an empty array is returned.
        if (!searchPaths.isEmpty()) {
            // Fresh headers wrap the stored BiBus header for each query.
            JobBiBusHeaders jobBusHeaders = new JobBiBusHeaders(m_header);
            List<QueryRequest> requests = new ArrayList<QueryRequest>();
            try {
                contentManager = Client.instance().getContentManagerServiceClient(jobBusHeaders);
                for (Iterator<Node> iterator = searchPaths.iterator(); iterator.hasNext();) {
                    Node node = iterator.next();
                    String searchPath = node.getStringValue();
                    // Only defaultName is requested, because the existence check needs nothing
                    // more than whether any object comes back.
                    QueryRequest request = new QueryRequest(null, new PropEnum[] { PropEnum.defaultName }, searchPath,
                            null);
                    requests.add(request);
                }

                QueryRequest[] requestsArr = requests.toArray(new QueryRequest[requests.size()]);
                // All paths are sent in one batch, and the reply order is what
                // setOrganizationalEntities indexes by.
                replies = contentManager.queryMultiple(requestsArr);
            } finally {
                // The port is closed in finally so it is released even when queryMultiple throws.
                // It stays null if obtaining the client itself failed.
                if (contentManager != null) {
                    contentManager.close();
                }
            }
        }
        return replies;
    }

    /**
     * Helper method to validate the Deadlines within a Task.
     */
    private void checkDeadlines()
    {
        // If the Task has any Deadlines then lets check that they are sensible
        Duration start = getStartDeadline();
        Duration complete = getCompleteDeadline();

        // The comparison runs only when both deadlines are present; a single deadline is accepted
        // as is.
        boolean shouldCheck = (start != null) && (complete != null);
        if (shouldCheck) {
            // Check period for complete is <= start
            if ((complete.compare(start) == DatatypeConstants.LESSER) || (complete.compare(start) == DatatypeConstants.EQUAL)) {
                m_validationResult.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_INVALID_DEADLINES,
                        new Object[] {}, SeverityEnum.warn));
            }
        }
    }

    /**
     * Human Task Organizational Entity.
     */
    public class Entity
    {
        /**
         * Entity is an inner class, so instances need an enclosing validator, as in
         * setOrganizationalEntities.
         */
        private ROLES m_role;
        private BaseClass[] m_entity;
        private ENTITY_TYPE m_entityType;
        private String m_searchPath;

        public BaseClass[] getEntity()
        {
            return m_entity;
        }

        public void setSearchPath(String stringValue)
        {
            m_searchPath = stringValue;
        }

        public String getSearchPath()
        {
            return m_searchPath;
        }

        public void setEntity(BaseClass[] entity)
        {
            m_entity = entity;
        }

        public void setRole(ROLES role)
        {
            m_role = role;
        }

        public ROLES getRole()
        {
            return m_role;
        }

        public void setEntityType(ENTITY_TYPE entityType)
        {
            m_entityType = entityType;
        }

        public boolean isGroup()
        {
            return m_entityType.equals(ENTITY_TYPE.GROUP);
        }

        public boolean isValidCMObject()
        {
            // True when Content Manager returned at least one object for the search path.
            return m_entity.length > 0;
        }
    }
}
