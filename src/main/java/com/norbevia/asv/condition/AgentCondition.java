/*
 * Base for conditions tied to one agent; the constructor stores the agent, and subclasses reach it
 * through getAgent while supplying their own validate, run and cancel.
 */
package com.norbevia.asv.condition;

import com.norbevia.asv.AgentConditionException;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

public abstract class AgentCondition  {
	
	@SuppressWarnings("unused")
	private BaseAgent m_agent;
	
	public AgentCondition( BaseAgent agent) {
		this.m_agent=agent;
	}
	
	public abstract void cancel();
	/**
	 * Subclasses report findings to the handler and may throw AgentServiceException.
	 */
	public abstract void validate(ValidationResultHandler handler) throws AgentServiceException;
	
	public abstract void run() throws AgentConditionException;
	
	protected BaseAgent getAgent() {
		return m_agent;
	}
}
