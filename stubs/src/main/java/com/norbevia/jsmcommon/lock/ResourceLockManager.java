// Stand-in for the platform's resource lock manager (jsmcommon lock).
package com.norbevia.jsmcommon.lock;

/**
 * Hands out locks on named resources.
 */
public interface ResourceLockManager {

	ResourceLock getResourceLock(String resourceId) throws ResourceLockException;
}
