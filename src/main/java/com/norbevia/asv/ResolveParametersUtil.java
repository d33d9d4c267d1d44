/*
 * Builds the effective parameter set for a step by collecting ParameterValue arrays from a step
 * object, its parent, its grandparent and the nearest ancestor that carries submit parameters. It
 * folds them together with mergeParameters, so each later source overrides earlier ones. Names
 * beginning with "credential:" mark connection parameters: getConnectionParameters filters on that
 * prefix, buildConnectionParamsFromAssignments derives such values from a result set, and debug
 * logging masks their values. Name matching in merges and trimming goes through ParameterNameKey,
 * which treats a credential name and the same name with a ":password" suffix as one key. Both
 * resolve methods end by logging the merged array and dropping null items from each parameter's
 * value list in place.
 */
package com.norbevia.asv;

import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetKey;
import com.norbevia.asv.resultset.ResultSetLineBuilder;
import com.norbevia.asv.resultset.ResultSetTypeEnum;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.BaseParameterAssignment;
import com.norbevia.developer.schemas.bibus._3.BaseParameterAssignmentArrayProp;
import com.norbevia.developer.schemas.bibus._3.BoundRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.ParameterAssignmentDataItem;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParameterValueArrayProp;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResolveParametersUtil {

	
	/**
	 * Defaults to keeping only credential parameters from the grandparent and submit sources,
	 * while the target and parent sources stay complete.
	 */
	public static ParameterValue[] resolveParameters(BaseStepObject stepTarget) throws AgentServiceException{
		return resolveParameters(stepTarget, true);
		
	}
	
	/**
	 * Precedence, lowest to highest, is target (level 0), container (level 2), step (level 1),
	 * then submit. For example, a name set on the target and again on the step resolves to the
	 * step's value, unless the step's copy is empty while the target's is not (see
	 * mergeParameters).
	 */
	public  static ParameterValue[] resolveParameters(BaseStepObject stepTarget, boolean trimToConnectionParamters) throws AgentServiceException{
		ParameterValue[] containerParams = null;	  // Container of the step container
		ParameterValue[] stepParams = null;		// Step container
		ParameterValue[] targetParams = null;	// Target node
		ParameterValue[] submitParams = null;	// Parms from submit request
		if(trimToConnectionParamters){
			containerParams = getConnectionParameters(getParameters(stepTarget, 2));
			submitParams = getConnectionParameters(getSubmitParameters(stepTarget));
		}else{
			
			containerParams = getParameters(stepTarget, 2);
			submitParams = getSubmitParameters(stepTarget);
		}
		// Either source may be null when the hierarchy is shorter than the requested level;
		// mergeParameters accepts null on either side.
		stepParams = getParameters(stepTarget, 1);		
		targetParams = getParameters(stepTarget, 0);		
				
		ParameterValue[] resolvedparams = targetParams;
		resolvedparams = mergeParameters(resolvedparams, containerParams);
		resolvedparams = mergeParameters(resolvedparams, stepParams);
		resolvedparams = mergeParameters(resolvedparams, submitParams);
		
		debugLogParameterValues(resolvedparams);
		// Runs after logging, so the log shows null items that this call then strips. The merged
		// array is never null because mergeParameters always returns an array.
		removeNullValues(resolvedparams);
		return resolvedparams;
	}
	
	
	/**
	 * Same layering as resolveParameters, but every source is reduced to credential parameters.
	 * The step level comes from the task definition rather than the parent object, and values
	 * bound through parameter assignments are layered between the step and submit sources.
	 */
	public static ParameterValue[] resolveConnectionParameters(BaseAgentTaskTarget stepTarget, ResultSet agentResultSet) throws AgentServiceException{
		AgentTask  agentTask = stepTarget.getBaseTask(); 

		BaseParameterAssignmentArrayProp paramAssignmentsArrayProp = agentTask.getAgentTaskDefinition().getParameterAssignments();
		ParameterValueArrayProp parameterValueArrayProp = agentTask.getAgentTaskDefinition().getParameters();
		
		ParameterValue[] containerParams = getConnectionParameters(getParameters(stepTarget, 2));
		ParameterValue[] stepParams = getConnectionParameters(parameterValueArrayProp == null ? null : parameterValueArrayProp.getValue());
		// Assignment-derived values outrank the definition's own credential parameters but are
		// still overridden by submit parameters.
		ParameterValue[] stepAssignmentConnectionParameters = paramAssignmentsArrayProp != null ? 
				buildConnectionParamsFromAssignments(paramAssignmentsArrayProp.getValue(), agentResultSet) : null;
		ParameterValue[] targetParams = getConnectionParameters(getParameters(stepTarget, 0));
		ParameterValue[] submitParams = getConnectionParameters(getSubmitParameters(stepTarget));
		ParameterValue[] resolvedparams = targetParams;
		resolvedparams = mergeParameters(resolvedparams, containerParams);
		resolvedparams = mergeParameters(resolvedparams, stepParams);
		resolvedparams = mergeParameters(resolvedparams, stepAssignmentConnectionParameters);
		resolvedparams = mergeParameters(resolvedparams, submitParams);
		
		debugLogParameterValues(resolvedparams);
		removeNullValues(resolvedparams);
		return resolvedparams;
	}
	
	
	/**
	 * Method trimToTargetParams. This strips out all parameters not needed by the target...
	 * @param values
	 * @param stepTarget
	 * @param agentResultSet
	 * @return
	 */
	public static ParameterValue[] trimToTargetParams(ParameterValue[] values, BaseAgentTaskTarget stepTarget, ResultSet agentResultSet) throws AgentServiceException{
		ArrayList<ParameterValue> parameters = new ArrayList<ParameterValue>();
		
		// Only the names of the target's declared parameters matter here; each value is kept if
		// its name matches one of them under ParameterNameKey equality.
		BaseParameter[] baseParameters = stepTarget.getTargetParameters(agentResultSet);
		
		for ( int i = 0; values != null && i < values.length; i++){
			ParameterValue parameterValue = values[i];
			boolean found = false;
			// Stops at the first match; a value with no matching declared name is dropped.
			for ( int j = 0; baseParameters != null && j < baseParameters.length && !found; j++){
				BaseParameter baseParameter = baseParameters[j];
				ParameterNameKey baseParameterNameKey = new ParameterNameKey(baseParameter.getName());
				ParameterNameKey parameterValueKey = new ParameterNameKey(parameterValue.getName());
				if ( baseParameterNameKey.equals(parameterValueKey)){
					found = true;
				}
			}
				
			if ( found){
				parameters.add(parameterValue);
			}
		}
		
		//Add connection Parameters, these are needed in addition to the real parameters
		ParameterValue[] connectionParams = resolveConnectionParameters(stepTarget, agentResultSet);
		// The connection parameters are appended without merging, so the result holds the kept
		// target parameters followed by every resolved credential parameter.
		parameters.addAll(Arrays.asList(connectionParams));
		
		return parameters.toArray(new ParameterValue[0]);
	}
	
	/**
	 * Returns an empty array, never null, for null input or when nothing matches; entries with a
	 * null name are skipped.
	 */
	public static ParameterValue[] getConnectionParameters(ParameterValue[] parameterValues){
		ArrayList<ParameterValue>connectionParameterValuesList = new ArrayList<ParameterValue>();
		for (int i=0; parameterValues != null && i < parameterValues.length; i++){
			String name = parameterValues[i].getName();
			if (name != null && name.startsWith("credential:")){
				connectionParameterValuesList.add(parameterValues[i]);
			}
		}
		ParameterValue[] connectionParameterValues = new ParameterValue[connectionParameterValuesList.size()];
		return connectionParameterValuesList.toArray(connectionParameterValues);
	}
	
	public static ParameterValue[] buildConnectionParamsFromAssignments(BaseParameterAssignment[] assignments, ResultSet agentResultSet){
		ArrayList<ParameterValue> connectionParameters = new ArrayList<ParameterValue>();
		
		// An empty result set or null assignment array yields an empty array.
		if ( assignments != null && !agentResultSet.isEmpty()){
			for ( int i = 0; i < assignments.length; i++){
				BaseParameterAssignment assignment = assignments[i];
								
				String parameterName = assignment.getParameterName();
				// Each assignment is cast to ParameterAssignmentDataItem and its data item name
				// read before the credential check, so this happens for non-credential assignments
				// as well.
				String dataItemName = ((ParameterAssignmentDataItem) assignment).getDataItemName().get_value();
				
				if ( parameterName.startsWith("credential:")){
					ParameterValue parameterValue = new ParameterValue();
					parameterValue.setName(parameterName);

					SimpleParmValueItem simpleParmValueItem = new SimpleParmValueItem();
					simpleParmValueItem.setInclusive(false);
					
					// Each credential assignment gets one simple, non-inclusive item whose use and
					// display both hold the line built for its data item. That line is built from
					// the key returned by next() on the result set's data, a call made once per
					// credential assignment.
					ResultSetLineBuilder lineBuilder = new ResultSetLineBuilder(agentResultSet, ResultSetTypeEnum.XML, dataItemName);
					String assignmentValue = lineBuilder.buildLine((ResultSetKey)agentResultSet.getData().next()); 
					
					simpleParmValueItem.setUse(assignmentValue);
					simpleParmValueItem.setDisplay(assignmentValue);
						
					parameterValue.setValue(new ParmValueItem[]{simpleParmValueItem});

					connectionParameters.add(parameterValue);
				}
			}
		}
		return connectionParameters.toArray(new ParameterValue[0]);
	}
	
	
	/**
	 * Walks from obj up through its parents and returns the first non-null submit array. An empty
	 * array counts as found and stops the walk; the result is null only when no ancestor has one.
	 */
	private static ParameterValue[] getSubmitParameters(BaseStepObject obj){
		ParameterValue[] parameters = null;
		while ( obj != null && parameters == null){
			parameters = obj.getSubmitParameters();
			obj = obj.getParent();
		}
		
		
		return parameters;
	}
	
	/**
	 * Prefers credential parameters from the nearest submit source and falls back to the
	 * credentials on the root of the hierarchy; obj must not be null because the fallback walks
	 * its parents.
	 */
	public static ParameterValue[] getConnectionParameters(BaseStepObject obj) throws AgentServiceException{
		
		ParameterValue[] connectionParameters = getConnectionParameters(getSubmitParameters(obj));
		
		if (connectionParameters == null || connectionParameters.length == 0){
			BaseStepObject root = obj;
			//Get to top level of hierarchy
			while(root.getParent() != null){
				root = root.getParent();
			}
			
			connectionParameters = getConnectionParameters(root.getParameters());
		}
		
		return connectionParameters;
	}
	
	/**
	 * levels counts steps up the parent chain: 0 is obj itself, 1 its parent, 2 its grandparent. A
	 * null anywhere on the way yields null instead of failing.
	 */
	private static ParameterValue[] getParameters(BaseStepObject obj, int levels) throws AgentServiceException{
		BaseStepObject ancestor = obj;
		for ( int i = 0; i < levels; i++){
			ancestor = ancestor == null ? null : ancestor.getParent();
		}

		return ancestor == null ? null : ancestor.getParameters();
	}

	private static void debugLogParameterValues(ParameterValue[] resolvedParameters) {
		// The log text is built only when the TRACE category is at DEBUG.
		if(SDSLogger.getLogger(ASVCategory.TRACE).isLoggingAt(SDSLevel.DEBUG)){
			
			if(resolvedParameters!=null){
				StringBuffer buffer = new StringBuffer(5000);
				buffer.append("******* Submitting report with params\n");
				for(int i=0 ; i<resolvedParameters.length ; i++){
					buffer.append(getParameterString(resolvedParameters[i]) + "\n");
				}
				buffer.append("******* end params\n");
				SDSLogger.getLogger(ASVCategory.TRACE).debug(buffer.toString());
			}else{
				SDSLogger.getLogger(ASVCategory.TRACE).debug("******* Submitting report with no params\n");
			}
		}
	}
	/**
	 * Produces "name = values", with values separated by spaces. A bound range renders as "start
	 * to end" from display strings, a simple item as its display, any other non-null item through
	 * toString, and null items are skipped.
	 */
	private static String getParameterString(ParameterValue parameter){
		StringBuffer buffer = new StringBuffer(100);
		// get the parameter name
		buffer.append(parameter.getName());
		buffer.append(" = ");
		// credential values are masked so they never reach the log
		if(parameter.getName() != null && parameter.getName().startsWith(M_CREDENTIAL)){
			buffer.append("********");
			return buffer.toString();
		}
		// get the values
		ParmValueItem[] parmValues = parameter.getValue();
		for(int i=0 ; i<parmValues.length ; i++){
			if(i!=0){
				buffer.append(" ");
			}
			if(parmValues[i] instanceof BoundRangeParmValueItem){
				buffer.append(((BoundRangeParmValueItem)parmValues[i]).getStart().getDisplay());
				buffer.append(" to ");
				buffer.append(((BoundRangeParmValueItem)parmValues[i]).getEnd().getDisplay());
			}else if(parmValues[i] instanceof SimpleParmValueItem){
				buffer.append(((SimpleParmValueItem) parmValues[i]).getDisplay());
			} else if(parmValues[i] != null){
				buffer.append(parmValues[i].toString());
			}
		}
		return buffer.toString();
	}
	
	

	/**
	 * Mutates the ParameterValue objects in place: each value array is replaced by a copy without
	 * null entries, keeping the order.
	 */
	private static void removeNullValues(ParameterValue[]params) {
		for (int i = 0; i < params.length; i++) {
			ParmValueItem[] items = params[i].getValue();
			ArrayList<ParmValueItem> trimmedItems = new ArrayList<ParmValueItem>();
			for (int j = 0; j < items.length; j++) {
				if (items[j] != null)
					trimmedItems.add(items[j]);
			}
			params[i].setValue(trimmedItems.toArray(new ParmValueItem[trimmedItems.size()]));
		}
	}
	
	/**
	 * The result comes from a HashMap, so input order is not preserved and each name, under
	 * ParameterNameKey equality, appears once.
	 */
	public static ParameterValue[] mergeParameters(ParameterValue[] low, ParameterValue[] high){
        
        Map<ParameterNameKey, ParameterValue> paramMap = new HashMap<ParameterNameKey, ParameterValue>();
        
        //Step one, add all of the low level params to the list
        
        if(low != null){
            // If low repeats a name, the later entry wins.
            for(int i=0 ; i<low.length ; i++){
                paramMap.put(new ParameterNameKey(low[i].getName()), low[i]);
            }
        }
        

        if(high != null){
            String highName = null;
            ParameterValue highValue = null;
            ParameterValue lowValue = null;
            boolean highValueIsSet = false;
            
            for(int i=0 ; i<high.length ; i++){
                
                highName = high[i].getName();
                highValue = high[i];
                // Both the lookup and the containsKey test use ParameterNameKey, so
                // "credential:db" from high finds "credential:db:password" from low.
                lowValue = paramMap.get(new ParameterNameKey(highName));
                highValueIsSet = false;
                
                if(paramMap.containsKey(new ParameterNameKey(highName))){
                    // Low wins only when high has no items but low does, or when high's sole item
                    // is a simple value with an empty use but low has content. For example, high
                    // "credential:db" with use "" against low "credential:db:password" with use
                    // "x" keeps low, whose name stays "credential:db:password".
                    if((!hasValue(highValue) && (hasValue(lowValue)))
                            || (!hasValueContent(highValue) && hasValueContent(lowValue))){
                        paramMap.put(new ParameterNameKey(highName), lowValue);
                        highValueIsSet = true;
                    }
                }
                
                // In every other case, including a name absent from low, high replaces whatever is
                // mapped under that key.
                if(!highValueIsSet){
                    paramMap.put(new ParameterNameKey(highName), highValue);
                }
            }
        }
        
        return paramMap.values().toArray(new ParameterValue[paramMap.size()]);
    }
	
    /**
     * True when the parameter is non-null and has at least one item.
     */
    private static boolean hasValue(ParameterValue paramValue) {
        boolean hasValue = false;
        
        hasValue = paramValue != null && paramValue.getValue().length > 0;
        
        return hasValue;
    }
    
    /**
     * Checks to see if there is some content in the value member, which could be
     * blank string or simply not existing. returns false only if the single value
     * is a simple value with an empty use string (assumes ParameterValue not null).
     * @param paramValue
     * @return whether or not the value has content
     */
    private static boolean hasValueContent(ParameterValue paramValue){
        boolean hasValue = false;
        
        hasValue = paramValue != null;
        ParmValueItem[] value = paramValue.getValue();
        hasValue = value != null;
        // A null or empty item array falls through to the else branch and counts as content, as
        // does a single item that is not a SimpleParmValueItem.
        if (hasValue && (value.length == 1)){
            if (value[0] instanceof SimpleParmValueItem) {
                SimpleParmValueItem oneVI = (SimpleParmValueItem)value[0];
                String str = oneVI.getUse();
                if ((str == null) || (str.length() == 0)){
                    hasValue = false;
                }
            }
        } else{
            // Anything other than a single value counts as content.
            hasValue = true;
        }
        
        return hasValue;
    }
	
	 /**
	  * When merged is null, assignedParameters is returned as is. Otherwise each merged parameter
	  * whose exact name, compared as a plain string without ParameterNameKey, appears in
	  * assignedParameters gets its items replaced by the assigned items followed by its own.
	  * Assigned names with no counterpart in merged are not added, and merged is modified in place
	  * and returned.
	  */
	 public static ParameterValue[] appendParameters(ParameterValue merged[],ParameterValue assignedParameters[])
	    {
	        if (null == merged)
	        {
	            merged = assignedParameters;
	        }
	        else
	        {
	            List finalList = new ArrayList();
	            Map paramMap = new HashMap();
	            
	            for(int i=0 ; i<assignedParameters.length ; i++){
	            	ParmValueItem[] parmItem = assignedParameters[i].getValue();
	                // A repeated name in assignedParameters keeps only the last entry's items.
	                paramMap.put(assignedParameters[i].getName(), parmItem);
	            }
	            for(int i=0 ; i<merged.length ; i++){
	            	ParmValueItem[] parmItem = merged[i].getValue();
	                if(paramMap.containsKey(merged[i].getName())){
	                	ParmValueItem[] obj = (ParmValueItem[])paramMap.get(merged[i].getName());
	            		finalList.addAll(Arrays.asList(obj));
	            		finalList.addAll(Arrays.asList(parmItem));
	            		merged[i].setValue((ParmValueItem[])finalList.toArray(new ParmValueItem[finalList.size()]));
	                }
	        		// Clearing on every pass keeps one parameter's items from leaking into the
	        		// next.
	        		finalList.clear();
	            }
	        }
	        return merged;
	    }
		private static final String M_CREDENTIAL = "credential:";
	    /**
	     * Only the part of a credential name before the first occurrence of this marker is
	     * compared. For example, both "credential:db:password" and "credential:db" reduce to
	     * "credential:db".
	     */
	    private static final String M_PASSWORD = ":password";
	    
	    /**
	     * Parameter name key is used to prevent issues when trimming ':password' out of password parameter names.
	     */
	    private static class ParameterNameKey {
	        private String key;

	        public ParameterNameKey(String key) {
	            this.key = key;
	        }

	        public String getKey() {
	            return key;
	        }

	        @Override
	        public boolean equals(Object rhs) {
	            boolean ret_value = false;

	            if (rhs instanceof ParameterNameKey) {
	                ParameterNameKey rhsParam = (ParameterNameKey) rhs;
	                
	                // Suffix stripping applies only when both keys carry the credential prefix;
	                // any other pair must match exactly.
	                if (key.startsWith(M_CREDENTIAL)
	                        && rhsParam.key.startsWith(M_CREDENTIAL)) {
	                    String this_keyStart = key;
	                    String rhs_keyStart = rhsParam.key;
	                    
	                    if (this_keyStart.indexOf(M_PASSWORD) != -1) {
	                        this_keyStart = this_keyStart.substring(0, this_keyStart.indexOf(M_PASSWORD));
	                    }
	                    if (rhs_keyStart.indexOf(M_PASSWORD) != -1) {
	                        rhs_keyStart = rhs_keyStart.substring(0, rhs_keyStart.indexOf(M_PASSWORD));
	                    }
	                    ret_value = this_keyStart.equals(rhs_keyStart);
	                }
	                else {
	                    ret_value = key.equals(rhsParam.key);
	                }
	            }

	            return ret_value;
	        }

	        /**
	         * Hashes the same stripped form that equals compares, so keys that are equal under
	         * equals land in the same HashMap bucket.
	         */
	        @Override
	        public int hashCode() {
	            if (key.startsWith(M_CREDENTIAL)) {
	                String this_keyStart = key;

	                if (this_keyStart.indexOf(M_PASSWORD) != -1) {
	                    this_keyStart = this_keyStart.substring(0, this_keyStart.indexOf(M_PASSWORD));
	                }
	                return this_keyStart.hashCode();
	            }
	            return key.hashCode();
	        }
	    }

}
