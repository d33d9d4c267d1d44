// Stand-in for the platform's event status of a task step (jsmcommon event model).
package com.norbevia.jsmcommon.event;

import java.io.Serializable;

/**
 * The state of one step of an agent run. Each status is a single shared constant, so statuses can
 * be compared with {@link #isEqualTo(EventStatus)} or by identity.
 */
public final class EventStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final EventStatus PENDING = new EventStatus("pending");
	public static final EventStatus EXECUTING = new EventStatus("executing");
	public static final EventStatus SUCCEEDED = new EventStatus("succeeded");
	public static final EventStatus FAILED = new EventStatus("failed");
	public static final EventStatus CANCELLED = new EventStatus("cancelled");
	public static final EventStatus PURGED = new EventStatus("purged");

	private static final EventStatus[] ALL = {PENDING, EXECUTING, SUCCEEDED, FAILED, CANCELLED, PURGED};

	private final String value;

	private EventStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public boolean isEqualTo(EventStatus other) {
		return other != null && value.equals(other.value);
	}

	public String toString() {
		return value;
	}

	/** Keeps the constants unique after deserialization. */
	private Object readResolve() {
		for (int i = 0; i < ALL.length; i++) {
			if (ALL[i].value.equals(value)) {
				return ALL[i];
			}
		}
		return this;
	}
}
