// Stand-in for the platform's web-service type RunOptionString (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Run option whose value is a string.
 */
public class RunOptionString extends RunOption {

    private String value;

    public RunOptionString() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
