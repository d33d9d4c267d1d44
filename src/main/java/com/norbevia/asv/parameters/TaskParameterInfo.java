/*
 * Holds mutable per-task parameter data: the target's declared parameters, the resolved values,
 * the parameters found missing, and whether the task has parameter assignments. Each setter stores
 * the array reference it receives, and each getter returns that same reference.
 */
package com.norbevia.asv.parameters;

import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;

public class TaskParameterInfo {

	private BaseParameter[] m_targetParameters;
	private ParameterValue[] m_parameterValues;
	private BaseParameter[] m_missingParameters;
	/**
	 * Stays true until setAssignments is called with false.
	 */
	private boolean m_assignments = true;
	
	public BaseParameter[] getMissingParameters()
	{
		return m_missingParameters;
	}
	
	public void setMissingParameters(BaseParameter[] missingParameters)
	{
		this.m_missingParameters = missingParameters;
	}
	
	public ParameterValue[] getParameterValues()
	{
		return m_parameterValues;
	}
	
	public void setParameterValues(ParameterValue[] parameterValues)
	{
		this.m_parameterValues = parameterValues;
	}
	
	public BaseParameter[] getTargetParameters()
	{
		return m_targetParameters;
	}
	
	public void setTargetParameters(BaseParameter[] targetParameters)
	{
		this.m_targetParameters = targetParameters;
	}
	
	public void setAssignments(boolean hasAssignments)
	{
		this.m_assignments = hasAssignments;
	}
	
	public boolean hasAssignments()
	{
		return m_assignments;
	}

}
