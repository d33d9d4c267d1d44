// Stand-in for the platform's web-service type RunOptionInt (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Run option whose value is an integer.
 */
public class RunOptionInt extends RunOption {

    private int value;

    public RunOptionInt() {
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
