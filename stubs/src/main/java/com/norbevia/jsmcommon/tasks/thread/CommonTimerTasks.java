// Stand-in for the platform's shared timer of recurring background tasks (jsmcommon tasks).
package com.norbevia.jsmcommon.tasks.thread;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared daemon {@link Timer} on which the service's recurring tasks run, one after another.
 */
public class CommonTimerTasks {

	private static final CommonTimerTasks INSTANCE = new CommonTimerTasks();

	private final Timer timer = new Timer("CommonTimerTasks", true);

	private CommonTimerTasks() {
	}

	public static CommonTimerTasks getInstance() {
		return INSTANCE;
	}

	/**
	 * Runs the task first after delay milliseconds, then every period milliseconds (fixed delay).
	 */
	public void schedule(TimerTask task, long delay, long period) {
		timer.schedule(task, delay, period);
	}
}
