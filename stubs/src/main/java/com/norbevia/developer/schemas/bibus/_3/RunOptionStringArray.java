// Stand-in for the platform's web-service type RunOptionStringArray (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Run option whose value is a list of strings.
 */
public class RunOptionStringArray extends RunOption {

    private String[] value;

    public RunOptionStringArray() {
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }
}
