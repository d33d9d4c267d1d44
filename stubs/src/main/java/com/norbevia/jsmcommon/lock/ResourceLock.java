// Stand-in for the platform's lock on one named resource (jsmcommon lock).
package com.norbevia.jsmcommon.lock;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A handle on the lock of one resource id. All handles for the same id share one reentrant lock,
 * so only one thread at a time holds the resource; {@link #isLocked()} tells whether this handle
 * holds it for the calling thread.
 */
public class ResourceLock {

	private final String resourceId;
	private final ReentrantLock lock;
	/** How many times this handle has taken the lock and not released it yet. */
	private int holds;

	public ResourceLock(String resourceId, ReentrantLock lock) {
		this.resourceId = resourceId;
		this.lock = lock;
	}

	/**
	 * Waits until the resource is free and takes it.
	 */
	public void lock() throws ResourceLockException {
		try {
			lock.lockInterruptibly();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ResourceLockException("Interrupted while waiting for the lock on " + resourceId, e);
		}
		holds++;
	}

	public boolean isLocked() {
		return holds > 0 && lock.isHeldByCurrentThread();
	}

	public void unlock() throws ResourceLockException {
		if (!isLocked()) {
			throw new ResourceLockException("The lock on " + resourceId + " is not held by this thread");
		}
		holds--;
		lock.unlock();
	}

	public String toString() {
		return "ResourceLock[" + resourceId + "]";
	}
}
