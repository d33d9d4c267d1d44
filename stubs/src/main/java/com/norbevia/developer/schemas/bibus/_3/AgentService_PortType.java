// Stand-in for the platform's web-service type AgentService_PortType (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The SOAP operations of the agent service, as the Axis port type declares them.
 */
public interface AgentService_PortType extends Remote {

    AsynchReply back(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options)
            throws RemoteException;

    AsynchReply forward(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options)
            throws RemoteException;

    void cancel(AsynchRequest conversation) throws RemoteException;

    String[] getTranslatedHistoryTopic(String locale) throws RemoteException;

    void deleteHotList(SearchPathSingleObject objectPath) throws RemoteException;

    AsynchReply validateAgent(AgentDefinition agent, Report report, AgentTaskDefinition[] agentTasks,
            ParameterValue[] parameterValues, Option[] options) throws RemoteException;

    AsynchReply previewRunningAgent(MonitorServiceEventID eventId) throws RemoteException;

    AsynchReply previewAgent(AgentDefinition agent, Report ownerReport, AgentTaskDefinition[] agentTasks)
            throws RemoteException;

    void release(AsynchRequest conversation) throws RemoteException;

    AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options)
            throws RemoteException;

    AsynchReply runSpecification(AsynchSpecification specification, ParameterValue[] parameterValues,
            Option[] options) throws RemoteException;

    AsynchReply wait(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options)
            throws RemoteException;

    AsynchReply getDefaultAsynchReply(SearchPathSingleObject objectPath, ParameterValue[] parameterValues,
            Option[] options) throws RemoteException;
}
