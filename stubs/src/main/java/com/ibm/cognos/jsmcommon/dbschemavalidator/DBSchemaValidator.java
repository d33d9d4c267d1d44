// Stand-in for the platform's check that a component's database (the task store) is usable.
package com.ibm.cognos.jsmcommon.dbschemavalidator;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Checks that the task store of a component is reachable: a JDBC connection to the data source
 * the settings name ({@code dataSource.url}) opens. The result is logged.
 */
public class DBSchemaValidator {

	private static final String DATA_SOURCE_PROPERTY = "dataSource.url";

	/** The task store of a component is not reachable: {0} component, {1} URL, {2} reason. */
	private static final I18NCode MSG_DB_SCHEMA_VALIDATION_FAILED =
			new I18NCode("MSG_DB_SCHEMA_VALIDATION_FAILED", "Server");

	/**
	 * The components whose database can be validated.
	 */
	public static final class ComponentName {

		/** The component whose database is the task store. */
		public static final ComponentName NC = new ComponentName("NC");

		private final String name;

		private ComponentName(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

	private final ComponentName component;

	DBSchemaValidator(ComponentName component) {
		this.component = component;
	}

	/**
	 * Opens and closes a connection to the component's data source.
	 *
	 * @return whether the connection opened
	 */
	boolean validate() {
		String url = null;
		try {
			url = CRNProperties.getInstance().getProperty(DATA_SOURCE_PROPERTY);
			if (url == null || url.length() == 0) {
				SDSLogger.getLogger(JSMCommonCategory.TRACE).debug("DB schema validation of " + component
						+ ": the setting " + DATA_SOURCE_PROPERTY + " is not set");
				return false;
			}
			Connection connection = DriverManager.getConnection(url);
			connection.close();
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug("DB schema validation of " + component
					+ ": the task store at " + url + " is reachable");
			return true;
		} catch (Exception e) {
			SDSLogger.getLogger(JSMCommonCategory.AUDIT).log(SDSLevel.ERROR, MSG_DB_SCHEMA_VALIDATION_FAILED,
					new Object[] {component.toString(), url, e.toString()});
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(e);
			return false;
		}
	}
}
