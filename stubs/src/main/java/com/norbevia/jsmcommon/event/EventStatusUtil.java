// Stand-in for the platform's helper that maps an asynchronous reply status to an event status.
package com.norbevia.jsmcommon.event;

import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;

/**
 * Maps the status of a service's asynchronous reply to the status of the step that made the
 * request: a finished conversation succeeded, one still running is executing, no status at all
 * is a failure.
 */
public class EventStatusUtil {

	private EventStatusUtil() {
	}

	public static EventStatus getEventStatus(AsynchReplyStatusEnum replyStatus) {
		if (replyStatus == null) {
			return EventStatus.FAILED;
		}
		String value = replyStatus.getValue();
		if ("complete".equals(value) || "conversationComplete".equals(value)) {
			return EventStatus.SUCCEEDED;
		}
		// working, stillWorking, prompting: the request has not finished yet
		return EventStatus.EXECUTING;
	}
}
