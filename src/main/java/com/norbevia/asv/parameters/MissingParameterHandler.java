/*
 * Checks an agent task's resolved parameter values against the target's declared parameters and
 * reports problems as I18N messages on the supplied ValidationResultHandler. getMissingParameters,
 * also reached through validateMissingParameters, first calls checkAssignmentTopics. That call
 * warns about data-item assignments whose topics the result set does not offer and records those
 * parameters in m_missingParams, using the name lookup built by the constructor. It then warns
 * about required parameters that have no value and finishes with the multi-value check.
 */
package com.norbevia.asv.parameters;

import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.MetadataItem;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetLinePieces;
import com.norbevia.asv.resultset.ResultSetTopic;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.BaseParameterAssignment;
import com.norbevia.developer.schemas.bibus._3.BaseParameterAssignmentArrayProp;
import com.norbevia.developer.schemas.bibus._3.ParameterAssignmentDataItem;
import com.norbevia.developer.schemas.bibus._3.ParameterCapabilityEnum;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.RunConditionEnum;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.StoredProcedureTask;
import com.norbevia.developer.schemas.bibus._3.WebServiceTask;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.tse.HistoryTopicsEnum;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MissingParameterHandler{
	private ValidationResultHandler m_handler; 
	/**
	 * Collects the BaseParameter looked up by name for each unmatched data-item assignment; an
	 * entry is null when the name was not among the constructor's parameters.
	 */
	ArrayList m_missingParams = new ArrayList();
	/**
	 * Maps parameter name to BaseParameter, filled once by the constructor; with duplicate names
	 * the later parameter wins.
	 */
	private HashMap m_paramMap=new HashMap();


	/**
	 * A null allparams array leaves the lookup map empty.
	 */
	public MissingParameterHandler(ValidationResultHandler handler, BaseParameter[] allparams){
		m_handler = handler;
		
		//This stuff is for populating the Missing params info.
		for (int i=0; allparams!=null && i< allparams.length; i++){
			m_paramMap.put(allparams[i].getName(), allparams[i]);
		}
	}

	/**
	 * Does two things: adds the unresolved-parameter warning and records the parameter in
	 * m_missingParams.
	 */
	private void missingParameter(String parameterName, String taskName) {
		m_handler.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_UNRESOLVED_PARAMETER, new Object[]{taskName, parameterName}, SeverityEnum.warn));
		BaseParameter param=(BaseParameter)m_paramMap.get(parameterName);
		m_missingParams.add(param);
	}

	/**
	 * Returns true when the name is absent, maps to null, has a null or empty value array, or
	 * every item resolves to null or the empty string. The short-circuit order matters: value is
	 * only assigned and dereferenced once the earlier tests have failed. Example: items "" then
	 * "A" give true for the first item and false for the second, so the loop breaks and false is
	 * returned.
	 */
	private boolean checkNoValue(Map generatedParamMap, String name) {
		boolean noValue=!generatedParamMap.containsKey(name);
		ParameterValue value=null;
		noValue=noValue || (value=(ParameterValue)generatedParamMap.get(name))==null;
		noValue=noValue||value.getValue()==null;
		noValue=noValue||value.getValue().length==0;
		if (!noValue){
			ParmValueItem[] parmVals=value.getValue();
			for (int j=0;j<parmVals.length; j++){
				String parmValue=ObjectModelUtil.getParameterValue(parmVals[j]);
				noValue=parmValue ==null || "".equals(parmValue);
				if (!noValue) break;
			}
		}
		return noValue;
	}
	
	/**
	 * Kept as a separate entry point; it only delegates to getMissingParameters with the same
	 * arguments.
	 */
	public void validateMissingParameters(AgentTask callingTask, BaseParameter[] targetParameters, 
			ParameterValue[] parameterValues, ResultSet agentResultSet){
		getMissingParameters(
			callingTask, 
			targetParameters, 
			parameterValues, 
			agentResultSet);
	}

	/**
	 * Warns about single-valued parameters that received several values,
	 * except for web service and stored procedure targets.
	 */

	private void 
	checkValidateParameterMultiValues(AgentTask callingTask, BaseParameter[] 
	                                    targetParameters, ParameterValue[] parameterValues, 
	                                    String task_name)
		{
			// A target with no base class skips the multi-value check entirely.
			BaseAgentTaskTarget target = callingTask.getTarget();
			BaseClass base = target.getBaseClass();
			
			boolean checkMultiValues = false;
			if(base != null)
			{
				checkMultiValues = true;
				// don't check for multiple values for the following target types:
				if(base instanceof WebServiceTask)
					checkMultiValues = false;
				else if(base instanceof StoredProcedureTask)
					checkMultiValues = false;	
			}
			
			if(checkMultiValues)
			{
				validateParametersMultivalued(targetParameters, parameterValues, task_name);
			}	
		}

	/**
	 * Keys values by name for the lookups in checkNoValue; a null array yields an empty map and a
	 * repeated name keeps the last value.
	 */
	private Map makeParameterMap(ParameterValue[] parameterValues){
		Map generatedParamMap = new HashMap();
		for (int i = 0; parameterValues!=null && i < parameterValues.length; i++){
			generatedParamMap.put(parameterValues[i].getName(), parameterValues[i]);
		}
		return generatedParamMap;
	}

	/**
	 * Checks for unmapped parameters and warn 
	 */
	
	
	public void 
	getMissingParameters(AgentTask callingTask, BaseParameter[] targetParameters, 
			ParameterValue[] parameterValues, ResultSet agentResultSet)
	{
		// The task's default name is the first argument of every message this method adds.
		String task_name = callingTask.getAgentTaskDefinition().getDefaultName().getValue();

		// build a set of all parameters assigned with data item or literal values
		Set asignmentParameters = checkAssignmentTopics(callingTask, agentResultSet);
		Map generatedParamMap=makeParameterMap(parameterValues);
		

		boolean emptyAssignmentMessages = false;	
		for (int i = 0; targetParameters!=null && i < targetParameters.length; i++)	
		{
			String name=targetParameters[i].getName();
			// Optional parameters are never reported, even without a value. A required one that
			// also has an assignment gets no warning of its own; it only sets the flag for the
			// single summary message below.
			boolean noValue=checkNoValue(generatedParamMap, name);

			
			// a required parameter without a value
			if(noValue && !ObjectModelUtil.hasCapability(
							targetParameters[i], ParameterCapabilityEnum.optional))
			{			     
				// check to see if this parameter is assigned to a data item	
				if(asignmentParameters.contains(name))
				{
					emptyAssignmentMessages = true;
				}
				else
				{
					m_handler.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_UNRESOLVED_PARAMETER, 
							new Object [] { task_name,  name }, SeverityEnum.warn));
				}
			}	
		}

		// give some information to user as to why parameters could not be matched up
		if(emptyAssignmentMessages)
		{
			// Picks the summary: with data items present it warns that the assignments could not
			// be mapped, and with none it only adds an info message that arguments cannot be
			// validated.
			if(agentResultSet.numDataItems() > 0)
			{
				// data items exist, give message saying that they could not be mapped
				m_handler.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_UNABLE_TO_DRILL, 
						new Object [] {task_name}, SeverityEnum.warn));
			}

			else
			{
				// there are no data items on the metadata
				m_handler.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_NO_DATA_CANT_VALIDATE_ARGUMENTS, 
						new Object [] {task_name}, SeverityEnum.info));
				}
		}
		// Runs whether or not anything was reported above.
		checkValidateParameterMultiValues(callingTask, targetParameters, parameterValues, task_name);
	}

	/**
	 * 
	 * @param callingTask - The agent task being validated.
	 * @param agentResultSet - The result set returned from the report. 
	 * @return the names of the parameters that have assignments
	 */
	private Set checkAssignmentTopics(AgentTask callingTask, ResultSet agentResultSet){
		String task_name = callingTask.getAgentTaskDefinition().getDefaultName().getValue();
		// Defaults to an empty array so both loops below are no-ops when the definition has no
		// assignment property or its value is null.
		BaseParameterAssignment[] assignments = new BaseParameterAssignment[0];
		BaseParameterAssignmentArrayProp bpaap = callingTask.getAgentTaskDefinition().getParameterAssignments();
		if(bpaap != null)	
			if(bpaap.getValue()!=null)
				assignments = bpaap.getValue();
		
		// Holds the parameter name of every non-null assignment, of any type, whether or not it
		// matches below; this is the set returned.
		Set assignmentParameters = new HashSet();

		for(int i = 0; i < assignments.length; i++)
		{
			if(assignments[i] != null)
				assignmentParameters.add(assignments[i].getParameterName());
		}		

		// Builds the set of names an assignment may refer to. For run-on-failure tasks these are
		// the history topic names localized to the user's content locale; otherwise they are the
		// expressions of the non-null metadata items in the result set.
		HashSet topics= new HashSet();
		boolean runOnFailure = callingTask.getTaskRunCondition().equals(RunConditionEnum.runOnFailure); 
		if (runOnFailure) {
			Locale locale=LocaleUtil.getLocale(callingTask.getHeaders().getUserPreferenceContentLocale());
			for (Iterator iter=(HistoryTopicsEnum.getTopics()).iterator(); iter.hasNext();) {
				HistoryTopicsEnum historyTypes=(HistoryTopicsEnum)iter.next();
				topics.add(historyTypes.getTopic(locale));
			}
		}else{
		Iterator metaDataIter=agentResultSet.getMetadata();
			while (metaDataIter.hasNext()) {
				MetadataItem item=(MetadataItem)metaDataIter.next();
				if (item!=null){
					topics.add(item.expression());
				}
			}
		}

		for(int i = 0; i < assignments.length; i++) 
		{
			if (assignments[i]!= null && (Object) assignments[i] instanceof ParameterAssignmentDataItem)
			{
				ParameterAssignmentDataItem assignment = (ParameterAssignmentDataItem) (Object) assignments[i];
				// A null data item name is parsed as the empty string.
				ResultSetLinePieces pieces = new ResultSetLinePieces(((assignment.getDataItemName() != null)? assignment.getDataItemName().get_value(): ""));
				// For constants and run-on-failure tasks only the first piece is compared with the
				// topics. Otherwise every topic reference must be present, and having no topics at
				// all counts as missing.
				if (pieces.isConstant() || runOnFailure){
					if (!topics.contains(pieces.get(0))) 
						missingParameter(assignment.getParameterName(), task_name);
				}else {
				  	if (pieces.getTopics().size()==0) {
						missingParameter(assignment.getParameterName(), task_name);
					}else{
						Iterator assignentTopics=pieces.getTopics().iterator();
						while (assignentTopics.hasNext()) {
							ResultSetTopic assignmentTopic=(ResultSetTopic)assignentTopics.next();
							if (!topics.contains(assignmentTopic.reference())) {
								// The break ensures one assignment is reported at most once, even
								// when several of its topics are absent.
								missingParameter(assignment.getParameterName(), task_name);
								break;
							}
						}
					}
				}
			}
		}

		return assignmentParameters;
	}

	/**
	 * Warns about each parameter without the multivalued capability that received more than one
	 * value; parameters with no entry or a null value array get no message.
	 */
	private void validateParametersMultivalued(BaseParameter[] parameters, ParameterValue[] resolvedParameters, String taskName){
		Map generatedParamMap = new HashMap();
		for (int i = 0; resolvedParameters!=null && i < resolvedParameters.length; i++){
			generatedParamMap.put(resolvedParameters[i].getName(), resolvedParameters[i]);
		}

		for (int i = 0; parameters!=null && i < parameters.length; i++)	{
			if (!ObjectModelUtil.hasCapability(parameters[i], 
					ParameterCapabilityEnum.multivalued)){
				ParameterValue pv = (ParameterValue)generatedParamMap.get(parameters[i].getName());
				if (pv != null){
					ParmValueItem[] values = pv.getValue();
					if (values != null && values.length > 1)	{
						m_handler.addValidationMessage(new I18NMessage(AsvI18NCode.MSG_ASV_TOO_MANY_PARAMETERS,
								new Object [] { taskName, parameters[i].getName() }, SeverityEnum.warn));
					}
				}
			}
		}
	}


}
