// Stand-in for the platform's sign-in and permission helper (jsmcommon security).
package com.norbevia.jsmcommon.security;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.NmtokenArrayProp;

/**
 * Permission checks read the permissions the content manager returned for an object (its
 * {@code permissions} property): the user has a permission when it is listed there.
 */
public class AuthenticatorFactory {

	private static final AuthenticatorFactory INSTANCE = new AuthenticatorFactory();

	private AuthenticatorFactory() {
	}

	public static AuthenticatorFactory getInstance() {
		return INSTANCE;
	}

	public boolean hasPermission(BaseClass object, String permission) {
		return object != null && hasPermission(object.getPermissions(), permission);
	}

	/**
	 * @return false when the permissions were not returned
	 */
	public boolean hasPermission(NmtokenArrayProp permissions, String permission) {
		if (permissions == null || permissions.getValue() == null) {
			return false;
		}
		String[] granted = permissions.getValue();
		for (int i = 0; i < granted.length; i++) {
			if (permission.equals(granted[i])) {
				return true;
			}
		}
		return false;
	}
}
