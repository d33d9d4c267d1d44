/*
 * Pairs each executed task record with the task target it came from, producing one TaskRun per
 * target in agent-definition order. The constructor loads the records onto a stack with the first
 * record on top, sorts the agent's steps with AgentTaskComparator, and walks their task targets,
 * calling addTaskRun for each. addTaskRun consumes matching records from the top of the stack and
 * appends the result to m_taskRuns. Matching is purely positional, so a record is only considered
 * once every earlier target has been handled. The results are read back through getAgent and
 * getTaskRuns after construction.
 */
package com.norbevia.asv.factory;

import com.norbevia.asv.AgentTaskComparator;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObjectContainer;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.agent.Agent;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.taskTargets.AgentReportTarget;
import com.norbevia.developer.schemas.bibus._3.ClassEnumProp;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.util.ObjectModelClassEnum;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Reorders the executed tasks in the order that they appeared within the agent definition.
 * Does this by comparing the class and store id of each task target in the agent definition
 * with the executed task records and matching them up. A memo task target may be matched
 * by several consecutive task records.
 */
public class TaskRunSorter
{
	private BaseAgent m_agent;
	/**
	 * One entry per target handled before the record stack ran out, in the order the targets were
	 * visited.
	 */
	private List m_taskRuns = new ArrayList();
	
	// Tasks that can run more than once in a single task run.
	private static Set MULTI_RUN_AGENT_TASKS = new HashSet();
	static
	{
		MULTI_RUN_AGENT_TASKS.add("memo");
	}
	
	/**
	 * Leaves the agent null and the run list empty.
	 */
	public TaskRunSorter()
	{
	}
	
	public TaskRunSorter(AgentObjects agent_objects, BaseAgent agent, TaskRecord[] agentChildren)
	{
		Stack taskRunInfoStack = new Stack();
		
		// Pushing from the last child down leaves agentChildren[0] on top, so pops return the
		// records in their original order.
		for (int i= agentChildren.length-1; i>=0; i--)
			taskRunInfoStack.push(agentChildren[i]);
		
		m_agent = agent;
		
		List subSteps = agent.getSubSteps();
		List sortedSteps = new ArrayList();
		// Copied before sorting so the agent's own sub-step list keeps its order.
		sortedSteps.addAll(subSteps);
		Collections.sort(sortedSteps,new AgentTaskComparator()); 
		
		try
		{
			// For an Agent, a condition report target built from the state report view is matched
			// first, ahead of every step's targets.
			if(agent instanceof Agent)
			{
				ReportView view = agent_objects.getStateReportView();
				ClassEnumProp cep = new ClassEnumProp();
				// The object class must be set before the view becomes a target, because
				// addTaskRun compares the target's object class against each record.
				cep.setValue(ObjectModelClassEnum.REPORT_VIEW.getClassEnum());
				view.setObjectClass(cep);

				view.setDefaultName(ObjectModelUtil.makeTokenProp("Condition"));

				AgentReportTarget art = new AgentReportTarget(view, agent, m_agent.getHeaders());

				addTaskRun(art, taskRunInfoStack);
			}
			
			
			Iterator iter = sortedSteps.iterator();
			while(iter.hasNext())
			{
				Object next = iter.next();
				
				// Only targets nested one level inside step containers are matched; other entries
				// in the sorted list are skipped.
				if( next instanceof BaseStepObjectContainer)
				{
					List steps = ((BaseStepObjectContainer)next).getSubSteps();
					
					for(int j=0; j<steps.size(); j++)
					{
						Object obj = steps.get(j);
						if(obj instanceof BaseAgentTaskTarget)
						{
							addTaskRun((BaseAgentTaskTarget)obj, taskRunInfoStack);
						}
					}
				}
			}
		}
		catch (EmptyStackException e)
		{
			// no task records left; the remaining targets get no task run
		}
	}
	
	/**
	 * Matches the record on top of the stack by object class and store id. A non-memo target pops
	 * at most one record, while a memo target pops every consecutive matching record. For example,
	 * records memo X, memo X, email Y give the memo X target two TaskRunInfos and leave email Y on
	 * top. A target with no match gets a TaskRun built with the flag true and pops nothing. peek
	 * throws EmptyStackException on an empty stack, which the constructor catches to stop
	 * matching.
	 */
	private void addTaskRun(BaseAgentTaskTarget target, Stack taskRunInfoStack) 
										throws EmptyStackException
	{
		String targetBaseclass = target.getBaseClass().getObjectClass().getValue().getValue();
		String targetStoreId = target.getBaseClass().getStoreID().getValue().get_value();
		
		if (MULTI_RUN_AGENT_TASKS.contains(
				target.getBaseClass().getObjectClass().getValue().getValue()))
		{
			// We're going to pop multiple task runs off the stack
			ArrayList runInfo = new ArrayList();
			TaskRecord record = (TaskRecord) taskRunInfoStack.peek();
			
			while (record != null 
					&& record.getObjectClass().equals(targetBaseclass)
					&& record.getTaskStoreId().equals(targetStoreId))
			{
				taskRunInfoStack.pop();
				BiBusRunSpec runSpec = (BiBusRunSpec)record.getRunSpec();
				String eventID = runSpec.eventID;
				// The run spec's event id is preferred; the task record's own id is used when it
				// is null.
				if (eventID == null)
					eventID = record.getTaskId().getID();
				
				runInfo.add(new TaskRunInfo(runSpec.options, runSpec.parameters,
						eventID)); 
				
				// Checked before peeking so the loop ends with null instead of throwing once the
				// last record is taken.
				if (!taskRunInfoStack.isEmpty())
				{
					record = (TaskRecord) taskRunInfoStack.peek();
				}
				else
				{
					record = null;
				}
			}
			
			if (runInfo.size() > 0)
			{
				m_taskRuns.add(new TaskRun(target,(TaskRunInfo[])
						runInfo.toArray(new TaskRunInfo[runInfo.size()])));
			}
			else
			{
				// No consecutive record matched this memo target, so it is recorded without run
				// info.
				m_taskRuns.add(new TaskRun(target, true));
			}
		}
		else
		{
			TaskRecord record = (TaskRecord) taskRunInfoStack.peek();
			
			if (record.getObjectClass().equals(targetBaseclass)
					&& record.getTaskStoreId().equals(
								targetStoreId ))
			{
				taskRunInfoStack.pop();
				BiBusRunSpec runSpec = (BiBusRunSpec)record.getRunSpec();
				String eventID = runSpec.eventID;
				if (eventID == null)
					eventID = record.getTaskId().getID();
				
				TaskRunInfo runInfo = new TaskRunInfo(runSpec.options, runSpec.parameters,
										eventID); 
				
				m_taskRuns.add(new TaskRun(target, new TaskRunInfo[]{runInfo}));
			}
			else
			{
				m_taskRuns.add(new TaskRun(target,true));
			}
		}
	}
	
	public BaseAgent getAgent()
	{
		return m_agent;
	}

	public List getTaskRuns()
	{
		return m_taskRuns;
	}

}
