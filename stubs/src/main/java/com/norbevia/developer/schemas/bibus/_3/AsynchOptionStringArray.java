// Stand-in for the platform's web-service type AsynchOptionStringArray (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * An asynchronous request option whose value is a list of strings.
 */
public class AsynchOptionStringArray extends AsynchOption {

    private String[] value;

    public AsynchOptionStringArray() {
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }
}
