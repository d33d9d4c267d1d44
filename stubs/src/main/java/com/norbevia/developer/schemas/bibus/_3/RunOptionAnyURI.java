// Stand-in for the platform's web-service type RunOptionAnyURI (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Run option whose value is a URI.
 */
public class RunOptionAnyURI extends RunOption {

    private String value;

    public RunOptionAnyURI() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
