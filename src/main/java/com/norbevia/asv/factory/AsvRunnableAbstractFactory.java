/*
 * Chooses how a cached content object is turned into something that can run. Agent definitions are
 * delegated to AgentFactory, which applies the submit options and parameters itself, while the
 * three standalone task kinds are built directly and given those values afterwards. A missing or
 * unsupported object yields a FaultedAsvRunnable carrying an error message with the cache's search
 * path.
 */
package com.norbevia.asv.factory;

import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.FaultedAsvRunnable;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.taskTargets.humanTask.HumanTaskRunnable;
import com.norbevia.asv.taskTargets.storedProcedureTask.StoredProcedureTaskRunnable;
import com.norbevia.asv.taskTargets.webServiceTask.WebServiceTaskRunnable;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.HumanTask;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.StoredProcedureTask;
import com.norbevia.developer.schemas.bibus._3.WebServiceTask;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * Declared abstract and holding only a static method, so it is used without creating instances.
 */
public abstract class AsvRunnableAbstractFactory
{
	/**
	 * Creates the runnable step object for the AgentObjects.
	 */
	public static BaseStepObject getRunnable( AgentObjects agentObjectCache,
			JobBiBusHeaders jobBusHeaders, Option[] submit_options, ParameterValue[] submit_params )
	{
		BaseStepObject runnable = null;
		BaseClass baseClass = agentObjectCache.getRunnable();
		// A null runnable and an unsupported class produce the same MSG_ASV_MISSING_OBJECT fault
		// at error severity, so the message code alone does not tell the two cases apart.
		if ( baseClass == null )
		{
			I18NMessage message = new I18NMessage(
					AsvI18NCode.MSG_ASV_MISSING_OBJECT,
					new Object[] {agentObjectCache.getSearchPath()},
					SeverityEnum.error );
			runnable = new FaultedAsvRunnable( message, jobBusHeaders );
		}
		else if ( baseClass instanceof BaseAgentDefinition )
		{
			AgentFactory factory = new AgentFactory( jobBusHeaders,
					agentObjectCache, submit_options, submit_params );
			runnable = factory.getRunnableObject();
		}
		else if ( baseClass instanceof WebServiceTask )
		{
			runnable = new WebServiceTaskRunnable(
					( WebServiceTask )baseClass, null, jobBusHeaders );
			// Submit values are set after construction, matching what AgentFactory does for agents
			// at the end of getRunnableObject; the same pair of calls repeats in the human task
			// and stored procedure branches.
			runnable.setSubmitOptions( submit_options );
			runnable.setSubmitParameters( submit_params );
		}
		else if ( baseClass instanceof HumanTask )
		{
			runnable = new HumanTaskRunnable( ( HumanTask )baseClass, null,
					jobBusHeaders );
			runnable.setSubmitOptions( submit_options );
			runnable.setSubmitParameters( submit_params );
		}
		else if ( baseClass instanceof StoredProcedureTask )
		{
			runnable = new StoredProcedureTaskRunnable(
					( StoredProcedureTask )baseClass, null, jobBusHeaders );
			runnable.setSubmitOptions( submit_options );
			runnable.setSubmitParameters( submit_params );
		}
		else
		{
			I18NMessage message = new I18NMessage(
					AsvI18NCode.MSG_ASV_MISSING_OBJECT,
					new Object[] {agentObjectCache.getSearchPath()},
					SeverityEnum.error );
			runnable = new FaultedAsvRunnable( message, jobBusHeaders );
		}

		return runnable;
	}
}
