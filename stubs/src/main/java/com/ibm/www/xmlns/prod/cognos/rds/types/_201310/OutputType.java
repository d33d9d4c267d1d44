// Stand-in for the report data service's schema type OutputType (rds types namespace).
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

import java.io.Serializable;

/**
 * The output of a report data session.
 */
public class OutputType implements Serializable {

    private static final long serialVersionUID = 1L;

    private LDXOutputType LDXOutput;

    public OutputType() {
    }

    public LDXOutputType getLDXOutput() {
        return LDXOutput;
    }

    public void setLDXOutput(LDXOutputType LDXOutput) {
        this.LDXOutput = LDXOutput;
    }
}
