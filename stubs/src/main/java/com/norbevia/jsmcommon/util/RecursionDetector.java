// Stand-in for the platform's jsmcommon check that an agent does not run itself (RecursionDetector).
package com.norbevia.jsmcommon.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import com.norbevia.developer.schemas.bibus._3.AgentDefinitionView;
import com.norbevia.developer.schemas.bibus._3.AgentTaskDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.RefProp;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * Refuses to run an agent that would run itself again: one of its tasks, directly or through
 * the tasks of the agents its tasks run, runs the agent. Each run would queue the next one
 * without end. The agents and their tasks are read from the content manager.
 */
public final class RecursionDetector {

    /** Message code of the refusal; parameters: the agent's search path and the task's. */
    private static final I18NCode AGENT_RECURSION_ERROR = new I18NCode("AGENT_RECURSION_ERROR", "Client");

    private static final PropEnum[] AGENT_PROPS = new PropEnum[] { PropEnum.objectClass, PropEnum.searchPath,
            PropEnum.storeID, PropEnum.base };

    private static final PropEnum[] TASK_PROPS = new PropEnum[] { PropEnum.searchPath, PropEnum.storeID, PropEnum.taskObject };

    private static final PropEnum[] REFERENCED_PROPS = new PropEnum[] { PropEnum.objectClass, PropEnum.searchPath,
            PropEnum.storeID };

    private RecursionDetector() {
    }

    /**
     * Follows, breadth first, the agents the agent's tasks run (an agent view stands for the
     * agent it is based on as well) until none is left or the agent itself is reached.
     *
     * @param agentStoreID the store ID of the agent (or agent view) about to run
     * @param options      the run's submit options (the check depends on the stored agents only)
     * @param headers      the headers of the request, used to read the content manager
     * @throws SDSServiceException when the agent runs itself
     */
    public static void testForRecursion(Guid agentStoreID, Option[] options, JobBiBusHeaders headers)
            throws SDSServiceException, EMFSecurityException, SDKClientException {
        if (agentStoreID == null || agentStoreID.get_value() == null) {
            return;
        }
        String start = agentStoreID.get_value();
        String startPath = null;
        Set<String> visited = new HashSet<String>();
        Deque<String> toVisit = new ArrayDeque<String>();
        toVisit.add(start);
        ContentManagerServiceClientPort contentManager = Client.instance().getContentManagerServiceClient(headers);
        try {
            while (!toVisit.isEmpty()) {
                String agentID = toVisit.removeFirst();
                if (!visited.add(agentID)) {
                    continue;
                }
                String agentPath = storeIDPath(agentID);
                BaseClass agent = ObjectModelUtil.getBaseClass(
                        contentManager.query(agentPath, AGENT_PROPS, new Sort[0], refOptions(PropEnum.base)), 0);
                if (agent == null) {
                    continue;
                }
                if (startPath == null) {
                    startPath = ObjectModelUtil.getSearchPath(agent);
                }
                if (agent instanceof AgentDefinitionView) {
                    BaseClass[] bases = ((AgentDefinitionView) agent).getBase() == null ? null
                            : ((AgentDefinitionView) agent).getBase().getValue();
                    for (int i = 0; bases != null && i < bases.length; i++) {
                        visit(bases[i], start, startPath, ObjectModelUtil.getSearchPath(agent), toVisit);
                    }
                }
                BaseClass[] tasks = contentManager.query(agentPath + "/agentTaskDefinition", TASK_PROPS, new Sort[0],
                        refOptions(PropEnum.taskObject));
                for (int i = 0; tasks != null && i < tasks.length; i++) {
                    if (!(tasks[i] instanceof AgentTaskDefinition) || ((AgentTaskDefinition) tasks[i]).getTaskObject() == null) {
                        continue;
                    }
                    BaseClass[] targets = ((AgentTaskDefinition) tasks[i]).getTaskObject().getValue();
                    for (int j = 0; targets != null && j < targets.length; j++) {
                        visit(targets[j], start, startPath, ObjectModelUtil.getSearchPath(tasks[i]), toVisit);
                    }
                }
            }
        } finally {
            contentManager.close();
        }
    }

    /** Queues the target when it is an agent; throws when it is the agent being checked. */
    private static void visit(BaseClass target, String start, String startPath, String via, Deque<String> toVisit)
            throws SDSServiceException {
        if (!(target instanceof BaseAgentDefinition) || target.getStoreID() == null || target.getStoreID().getValue() == null) {
            return;
        }
        String targetID = target.getStoreID().getValue().get_value();
        if (start.equals(targetID)) {
            throw new SDSServiceException(AGENT_RECURSION_ERROR,
                    new Object[] { startPath != null ? startPath : storeIDPath(start), via });
        }
        toVisit.add(targetID);
    }

    /** Query options that return, for the reference property, the objects' class, path and store ID. */
    private static QueryOptions refOptions(PropEnum reference) {
        RefProp refProp = new RefProp();
        refProp.setRefPropName(reference);
        refProp.setProperties(REFERENCED_PROPS);
        QueryOptions options = new QueryOptions();
        options.setRefProps(new RefProp[] { refProp });
        return options;
    }

    private static String storeIDPath(String storeID) {
        return ObjectModelUtil.getSearchPath(new Guid(storeID)).get_value();
    }
}
