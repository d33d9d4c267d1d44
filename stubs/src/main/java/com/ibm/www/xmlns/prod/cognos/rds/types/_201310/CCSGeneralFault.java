// Stand-in for the report data service's schema fault CCSGeneralFault (rds types namespace).
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

/**
 * A fault of the report data service: any other failure of the service.
 */
public class CCSGeneralFault extends Exception {

    private static final long serialVersionUID = 1L;

    public CCSGeneralFault(String message) {
        super(message);
    }
}
