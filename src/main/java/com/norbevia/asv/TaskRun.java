/*
 * Holds a step object together with either its run info or a failure flag; the constructor used
 * decides which, leaving the other null or false.
 */
package com.norbevia.asv;

public class TaskRun
{
	
	private BaseStepObject m_task;
	private TaskRunInfo[] m_runInfo;
	private boolean m_failed;

	public TaskRun(BaseStepObject task, TaskRunInfo[] runInfo)
	{
		m_task = task;
		m_runInfo = runInfo;
	}

	public TaskRun(BaseStepObject task, boolean failed)
	{
		m_task = task;
		m_failed = failed;
	}
	
	public boolean failed()
	{
		return m_failed;
	}	
	
	public TaskRunInfo[] runInfo()
	{
		return m_runInfo;
	}

	public BaseStepObject task()
	{
		return m_task;
	}
}
