// Stand-in for the platform's web-service type RunOptionBoolean (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Run option whose value is a boolean.
 */
public class RunOptionBoolean extends RunOption {

    private boolean value;

    public RunOptionBoolean() {
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
