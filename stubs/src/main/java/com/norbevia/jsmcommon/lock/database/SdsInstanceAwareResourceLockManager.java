// Stand-in for the platform's database lock manager shared by service instances (jsmcommon lock).
package com.norbevia.jsmcommon.lock.database;

import com.norbevia.jsmcommon.lock.ResourceLock;
import com.norbevia.jsmcommon.lock.ResourceLockManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The platform keeps these locks in its database so that all service instances see them. With a
 * single instance here the lock table is kept in memory: one reentrant lock per resource id.
 */
public class SdsInstanceAwareResourceLockManager implements ResourceLockManager {

	private static final SdsInstanceAwareResourceLockManager INSTANCE = new SdsInstanceAwareResourceLockManager();

	private final ConcurrentMap<String, ReentrantLock> locks = new ConcurrentHashMap<String, ReentrantLock>();

	private SdsInstanceAwareResourceLockManager() {
	}

	public static ResourceLockManager instance() {
		return INSTANCE;
	}

	/**
	 * A new handle on the lock of the resource; the lock is not taken yet.
	 */
	public ResourceLock getResourceLock(String resourceId) {
		return new ResourceLock(resourceId, locks.computeIfAbsent(resourceId, id -> new ReentrantLock()));
	}
}
