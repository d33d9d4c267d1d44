// Stand-in for the platform's factory of locks local to this JVM (jsmcommon lock).
package com.norbevia.jsmcommon.lock.jvm;

import com.norbevia.jsmcommon.lock.ResourceLock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Locks that exclude other threads of this JVM: one reentrant lock per resource id.
 */
public class JvmResourceLockFactory {

	private static final JvmResourceLockFactory INSTANCE = new JvmResourceLockFactory();

	private final ConcurrentMap<String, ReentrantLock> locks = new ConcurrentHashMap<String, ReentrantLock>();

	private JvmResourceLockFactory() {
	}

	public static JvmResourceLockFactory instance() {
		return INSTANCE;
	}

	/**
	 * A new handle on the lock of the resource; the lock is not taken yet.
	 */
	public ResourceLock getLock(String resourceId) {
		return new ResourceLock(resourceId, locks.computeIfAbsent(resourceId, id -> new ReentrantLock()));
	}
}
