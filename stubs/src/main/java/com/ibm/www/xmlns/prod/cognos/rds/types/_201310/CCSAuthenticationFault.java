// Stand-in for the report data service's schema fault CCSAuthenticationFault (rds types namespace).
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

/**
 * A fault of the report data service: the caller could not be authenticated.
 */
public class CCSAuthenticationFault extends Exception {

    private static final long serialVersionUID = 1L;

    public CCSAuthenticationFault(String message) {
        super(message);
    }
}
