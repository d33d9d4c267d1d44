/*
 * Holds a drill path and an ordered list of named, typed drill parameters, which
 * getDrillParameters copies into a new array on each call.
 */
package com.norbevia.asv.resultset;

import com.norbevia.developer.schemas.bibus._3.Parameter;
import com.norbevia.developer.schemas.bibus._3.ParameterDataTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;

public class ResultSetDrill {

	private String m_drillPath;
	private ArrayList m_drillParameters = new ArrayList();

	public Parameter[] getDrillParameters() {
		return (Parameter[]) m_drillParameters.toArray(new Parameter[0]);
	}

	public void setDrillParameters(Parameter[] drillParameters) {
		// Appends to the existing list instead of replacing it, so repeated calls accumulate and
		// keep duplicates.
		m_drillParameters.addAll(Arrays.asList(drillParameters));
	}

	public void addDrillParameters(String name, String type) {
		Parameter param = new Parameter();
		param.setName(name);
		param.setType(ParameterDataTypeEnum.fromString(type));

		m_drillParameters.add(param);
	}

	public String getDrillPath() {
		return m_drillPath;
	}

	public void setDrillPath(String drillPath) {
		m_drillPath = drillPath;
	}

}
