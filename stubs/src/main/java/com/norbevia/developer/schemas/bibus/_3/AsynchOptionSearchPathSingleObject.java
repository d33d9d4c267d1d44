// Stand-in for the platform's web-service type AsynchOptionSearchPathSingleObject (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * An asynchronous request option whose value is a search path.
 */
public class AsynchOptionSearchPathSingleObject extends AsynchOption {

    private SearchPathSingleObject value;

    public AsynchOptionSearchPathSingleObject() {
    }

    public SearchPathSingleObject getValue() {
        return value;
    }

    public void setValue(SearchPathSingleObject value) {
        this.value = value;
    }
}
