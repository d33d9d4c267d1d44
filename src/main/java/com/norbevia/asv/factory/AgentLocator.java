/*
 * Finds the agent run that a monitor event belongs to and prepares a TaskRunSorter over that run's
 * task records. The constructor searches the event task's ancestors for one queued as an agent,
 * rebuilds that agent through AgentFactory, and collects the task records of that ancestor's
 * children. When no agent or no child records are found, it falls back to a RunHistoryExtractor
 * and an empty sorter, and any failure surfaces as an AgentServiceException with the general error
 * code.
 */
package com.norbevia.asv.factory;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.RunHistoryExtractor;
import com.norbevia.asv.agent.Agent;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.MonitorServiceEventID;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TSEObjectFactory;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.jsmcommon.util.ObjectModelClassEnum;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.util.ArrayList;

public class AgentLocator
{
	private TaskRunSorter m_sorter;

	public AgentLocator(MonitorServiceEventID eventId, JobBiBusHeaders headers) throws AgentServiceException
	{
		String agent_search = null;
        try 
		{
	        TaskStateRecord state = TSEObjectFactory.getInstance().createTaskStateRecord();
			TaskStateRecord[] ancestorList = state.findAncestors(TaskID.fromEventId(eventId.getEventID()));
			ArrayList records = null;
			// The walk starts at the last ancestor in the returned list and stops at the first one
			// whose queue record is an agent; that ancestor's children become the candidate
			// records.
			for (int i=ancestorList.length-1;i>=0 && agent_search == null;i--)
			{
				if ((agent_search = getAgentRunnablePath(ancestorList[i])) != null)
				{
					records = extractAgentTaskRuns(ancestorList[i].taskID);
				}
			}

			// The fallback also covers an agent that was found but has no child runs.
			if (records == null || records.size() == 0 || agent_search == null)
			{
				RunHistoryExtractor rhe = new RunHistoryExtractor(eventId.getEventID(), headers);
				rhe.getData();	
				m_sorter = new TaskRunSorter();				
			}
			else
			{
				AgentObjects agent_objects = new AgentObjects();
				agent_objects.cacheObjectsfromCM(agent_search, headers);
				// The agent is rebuilt with empty submit options and parameters. The cast requires
				// the cached runnable to yield an Agent; otherwise the ClassCastException reaches
				// the last catch and is wrapped.
				AgentFactory factory = new AgentFactory(headers, agent_objects, new Option[0], new ParameterValue[0]);
				m_sorter = new TaskRunSorter(agent_objects,
										(Agent)factory.getRunnableObject(), 
										(TaskRecord[])records.toArray(new TaskRecord[records.size()]));
			}
		}
		catch (TaskPersistLayerException e)
		{
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
		}
		catch (IllegalArgumentException e)
		{
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
		}
		catch (Exception e)
		{
			// All three handlers wrap the cause the same way in a general-error
			// AgentServiceException.
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
		}
	}
	
	public TaskRunSorter getTaskRunSorter()
	{
		return m_sorter;
	}
	
	/**
	 * Returns the search path of the agent queued under this task, or null when the task has no
	 * queue record or its object class is not the agent class.
	 */
	private String getAgentRunnablePath(TaskStateRecord theRecord) throws TaskPersistLayerException
	{
		String agentPath = null;
		TaskRecord record = NCTaskQueueTable.getInstance().find(theRecord.taskID,false);
		if (null != record && ObjectModelClassEnum.AGENT.toString().equals(record.getObjectClass()))
		{
			agentPath = ObjectModelUtil.getSearchPathFromGuid(record.getTaskStoreId()).get_value();
		}
		return agentPath;
	}

	/**
	 * Looks up the queue record of each child returned by TaskStateTable.getChildren, keeping the
	 * children's order.
	 */
	private ArrayList extractAgentTaskRuns(TaskID id) throws TaskPersistLayerException
	{
		TaskStateTable.StepInfo[] childs =		TaskStateTable.getChildren(id, null);
		ArrayList records = new ArrayList();
		for (int i=0;i<childs.length;i++)
		{
			TaskRecord record = NCTaskQueueTable.getInstance().find(childs[i].taskId,true);
			records.add(record);
		}
		return records;
	}

}
