// Stand-in for the platform's web-service type AsynchOptionInt (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * An asynchronous request option whose value is a number.
 */
public class AsynchOptionInt extends AsynchOption {

    private int value;

    public AsynchOptionInt() {
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
