// Stand-in for the platform's web-service type RunOptionData (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Run option whose value is a data form.
 */
public class RunOptionData extends RunOption {

    private DataEnum value;

    public RunOptionData() {
    }

    public DataEnum getValue() {
        return value;
    }

    public void setValue(DataEnum value) {
        this.value = value;
    }
}
