// Stand-in for the platform's resource lock exception (jsmcommon lock).
package com.norbevia.jsmcommon.lock;

/**
 * A resource lock could not be taken or released.
 */
public class ResourceLockException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceLockException(String message) {
		super(message);
	}

	public ResourceLockException(String message, Throwable cause) {
		super(message, cause);
	}
}
