// Stand-in for the platform's web-service type RunOptionEncoding (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Run option whose value is an encoding.
 */
public class RunOptionEncoding extends RunOption {

    private EncodingEnum value;

    public RunOptionEncoding() {
    }

    public EncodingEnum getValue() {
        return value;
    }

    public void setValue(EncodingEnum value) {
        this.value = value;
    }
}
