// Stand-in for the platform's lock on one named resource (jsmcommon lock).
package com.norbevia.jsmcommon.lock;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A handle on the lock of one resource id. All handles for the same id share one reentrant lock,
 * so only one thread at a time holds the resource; {@link #isLocked()} tells whether this handle
 * holds it for the calling thread. Taking a resource another thread holds fails at once.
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
	 * Takes the resource.
	 *
	 * @throws ResourceLockException when another thread holds it
	 */
	public void lock() throws ResourceLockException {
		if (!lock.tryLock()) {
			throw new ResourceLockException("The resource " + resourceId + " is locked by another run");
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
