// Stand-in for the platform's web-service type RunOptionLanguageArray (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Run option whose value is a list of languages (locale names).
 */
public class RunOptionLanguageArray extends RunOption {

    private String[] value;

    public RunOptionLanguageArray() {
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }
}
