/*
 * Keeps two parallel lists, of source parameters and of their values, and pages through the values
 * with a shared cursor. getNext returns at most 1000 items per parameter, taken from the same
 * index range of every value array. hasNext compares the cursor with the length of the first
 * value's array, and reset rewinds the cursor to zero.
 */
package com.norbevia.asv.parameters;

import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.Parameter;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SourceParametersHolder {
	
	private List m_param;	
	private List m_paramValue;
	private int m_pointer;
	/**
	 * The page size used by getNext(); it is set only in the constructor.
	 */
	private int MAX_NUM_OF_ITEMS;
	
	SourceParametersHolder() {
		m_param = new ArrayList();
		m_paramValue = new ArrayList();
		m_pointer = 0;
		MAX_NUM_OF_ITEMS = 1000;
	}

	/**
	 * Index i of both lists describes the same parameter, so values must be added together with
	 * their parameter.
	 */
	void addParameters(Parameter param, ParameterValue paramValue) {
		m_param.add(param);
		m_paramValue.add(paramValue);
	}

	ParameterValue[] getParametersValue() {
		return (ParameterValue[])m_paramValue.toArray(new ParameterValue[m_paramValue.size()]);
	}
	
	BaseParameter[] getParameters() {
		return (BaseParameter[])m_param.toArray(new BaseParameter[m_param.size()]);
	}
	
	boolean hasNext() {
		//we are assuming that all parameters are having the same number of values and that the array is either null or set.
		return ((ParameterValue)m_paramValue.get(0)).getValue().length > m_pointer;
	}
	
	void reset() {
		m_pointer = 0;
	}
	
	ParameterValue[] getNext() {
		return getNext(MAX_NUM_OF_ITEMS);
	}
	
	/**
	 * Example: with 2500 values and a cursor at 2000, the end index 3000 is clamped to 2500, items
	 * 2000 to 2499 are returned, and the cursor moves to 3000. hasNext then returns false.
	 */
	private ParameterValue[] getNext(int numOfItems) {
		ParameterValue[] paramValues = getParametersValue();

		List result = new ArrayList(); 
		int nextEndIndex = m_pointer + numOfItems;
		//get maximum numOfItems from each of the parameterValue object
		for (int i = 0; i < paramValues.length; i++) {
			ParmValueItem[] parmValueArray =paramValues[i].getValue();	
			// The clamp is never reset inside the loop, so each later parameter is cut at the
			// shortest length seen so far.
			if (nextEndIndex > parmValueArray.length) {
				nextEndIndex = parmValueArray.length;
			}
			List parmValuesList = Arrays.asList(parmValueArray); 
			parmValuesList = parmValuesList.subList(m_pointer, nextEndIndex);
			ParameterValue paramValue = new ParameterValue();
			paramValue.setName(paramValues[i].getName());
			paramValue.setValue((ParmValueItem[]) parmValuesList.toArray(new ParmValueItem[parmValuesList.size()]));
			result.add(paramValue);
		}

		// The cursor advances by the full page size, not by the number of items returned.
		m_pointer = m_pointer+numOfItems;
		return (ParameterValue[])result.toArray(new ParameterValue[result.size()]);
	}
}
