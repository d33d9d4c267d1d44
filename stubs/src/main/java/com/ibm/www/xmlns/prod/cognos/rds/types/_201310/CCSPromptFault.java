// Stand-in for the report data service's schema fault CCSPromptFault (rds types namespace).
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

/**
 * A fault of the report data service: the report needs prompt values the request did not give.
 */
public class CCSPromptFault extends Exception {

    private static final long serialVersionUID = 1L;

    public CCSPromptFault(String message) {
        super(message);
    }
}
