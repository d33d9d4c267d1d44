// Stand-in for the platform's scheduler of repeated database checks (DB schema validation).
package com.ibm.cognos.jsmcommon.dbschemavalidator;

import com.norbevia.jsmcommon.property.CRNProperties;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the database check of a component at once and then at the interval the settings give
 * ({@code dbschema.validation.interval}, in seconds; one hour when not set), on a daemon timer.
 * A component is scheduled once, however often it is started.
 */
public class DBSchemaValidatorAtIntervals {

	private static final String INTERVAL_PROPERTY = "dbschema.validation.interval";
	private static final int DEFAULT_INTERVAL_SECONDS = 3600;

	private static final DBSchemaValidatorAtIntervals INSTANCE = new DBSchemaValidatorAtIntervals();

	private final Timer timer = new Timer("DBSchemaValidator", true);
	private final Set<DBSchemaValidator.ComponentName> started = new HashSet<DBSchemaValidator.ComponentName>();

	private DBSchemaValidatorAtIntervals() {
	}

	public static DBSchemaValidatorAtIntervals getInstance() {
		return INSTANCE;
	}

	public synchronized void startDBSchemaValidationAtIntervals(DBSchemaValidator.ComponentName component) {
		if (!started.add(component)) {
			return;
		}
		int seconds = CRNProperties.getInstance().getIntProperty(INTERVAL_PROPERTY, DEFAULT_INTERVAL_SECONDS);
		if (seconds <= 0) {
			seconds = DEFAULT_INTERVAL_SECONDS;
		}
		final DBSchemaValidator validator = new DBSchemaValidator(component);
		timer.schedule(new TimerTask() {
			public void run() {
				validator.validate();
			}
		}, 0L, seconds * 1000L);
	}
}
