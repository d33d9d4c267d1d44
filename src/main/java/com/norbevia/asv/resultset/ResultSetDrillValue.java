package com.norbevia.asv.resultset;

import com.norbevia.developer.schemas.bibus._3.Parameter;
import com.norbevia.developer.schemas.bibus._3.ParameterDataTypeEnum;

public class ResultSetDrillValue {

	private String m_parameterName;
	private String m_drillValue;
	private String m_drillPosition;
	private ResultSetDrill m_drill;

	/**
	 * @return drill object that this drill value belongs to
	 */
	public ResultSetDrill getDrill() {
		return m_drill;
	}

	/**
	 * @param drillPath
	 *            the drillPath to match
	 * @param paramName
	 *            the parameter name to match
	 * 
	 * @return always true; every drill path and parameter name matches
	 */
	public boolean matches(String drillPath, String paramName) {
		
		return true;
	}

	/**
	 * @param drillPath
	 *            the drillPath to match
	 * @param paramName
	 *            the parameter name to match
	 * @param type
	 *            the parameter type to match
	 * 
	 * @return true if the drill path and parameter name match and the given
	 *         type equals the type of this drill value's parameter
	 */
	public boolean matches(String drillPath, String paramName, ParameterDataTypeEnum type) {

		boolean matches = matches(drillPath, paramName);

		// A null type never matches. A value whose parameter name is not in the drill also never
		// matches, because getType() then returns null.
		if (matches && type != null && type.equals(this.getType())) {
			return true;
		} else {
			return false;
		}

	}

	public void setDrill(ResultSetDrill drill) {
		m_drill = drill;
	}

	public ResultSetDrillValue(String drillPosition, String parameterName, String drillValue) {
		m_parameterName = parameterName;
		m_drillValue = drillValue;
		m_drillPosition = drillPosition;
	}

	/**
	 * The parameter for this drill
	 * 
	 * @return the type of parameter
	 */
	public ParameterDataTypeEnum getType() {
		ParameterDataTypeEnum type = null;
		// setDrill must have been called first, or this dereferences a null drill.
		Parameter[] params = m_drill.getDrillParameters();
		for (int i = 0; i < params.length; i++) {
			// The loop does not stop at the first match, so if several parameters share the name,
			// the last one's type wins. If none matches, the result is null.
			if (params[i].getName().equals(m_parameterName)) {
				type = params[i].getType();
			}
		}
		return type;
	}

	public String getParameterName() {
		return m_parameterName;
	}

	public void setParameterName(String drillpath) {
		m_parameterName = drillpath;
	}

	public String getDrillValue() {
		return m_drillValue;
	}

	public void setDrillValue(String drillValue) {
		m_drillValue = drillValue;
	}

	public String getDrillPosition() {
		return m_drillPosition;
	}

	public void setDrillPosition(String drillPosition) {
		m_drillPosition = drillPosition;
	}

}
