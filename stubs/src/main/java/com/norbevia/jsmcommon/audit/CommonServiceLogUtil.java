// Stand-in for the platform's audit logger of service runs (jsmcommon audit).
package com.norbevia.jsmcommon.audit;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes audit and debug records for one logging category (for example "Audit.RTUsage.ASV")
 * through java.util.logging. The context of a record (user, object, agent, target, tracking) is
 * set on the instance before logging; each record carries the context current at that moment.
 */
public class CommonServiceLogUtil {

	private final Logger logger;
	private final String category;
	private final Integer buildNumber;

	private String conversation;
	private String userName;
	private String objectPath;
	private String agentPath;
	private String targetName;

	private CommonServiceLogUtil(String category, Integer buildNumber) {
		this.category = category;
		this.buildNumber = buildNumber;
		this.logger = Logger.getLogger(category);
	}

	/**
	 * A new log utility for the category, stamping its records with the build number.
	 */
	public static CommonServiceLogUtil getLogUtil(String category, Integer buildNumber) {
		return new CommonServiceLogUtil(category, buildNumber);
	}

	public boolean isDebugOn() {
		return logger.isLoggable(Level.FINE);
	}

	public void logASVDebug(String message) {
		if (isDebugOn()) {
			logger.fine(context() + " " + message);
		}
	}

	public void logASVError(String message) {
		logger.severe(context() + " " + message);
	}

	/**
	 * One audit record of an agent run: its context, status, error text, and the parameters and
	 * options it ran with.
	 */
	public void logAgentRun(ParameterValue[] parameters, Option[] options, String details,
			String status, String error) {
		StringBuilder line = new StringBuilder("AgentRun ");
		line.append(context());
		line.append(" status=").append(status);
		if (error != null && error.length() > 0) {
			line.append(" error=").append(error);
		}
		if (details != null && details.length() > 0) {
			line.append(" details=").append(details);
		}
		line.append(" parameters=[");
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			if (i > 0) {
				line.append(',');
			}
			line.append(parameters[i] != null ? parameters[i].getName() : "null");
		}
		line.append("] options=").append(options != null ? options.length : 0);
		logger.info(line.toString());
	}

	public void setTrackingInfo(BiBusHeader header) {
		conversation = (header != null && header.getTracking() != null)
				? header.getTracking().getConversationContext() : null;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setObjectPath(String objectPath) {
		this.objectPath = objectPath;
	}

	public void setAgentPath(String agentPath) {
		this.agentPath = agentPath;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	private String context() {
		return "[" + category + " build=" + buildNumber + " user=" + userName + " object=" + objectPath
				+ " agent=" + agentPath + " target=" + targetName + " conversation=" + conversation + "]";
	}
}
