// Stand-in for the platform's web-service type AsynchOption (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * An option of an asynchronous request, named by an AsynchOptionEnum.
 */
public class AsynchOption extends Option {

    private AsynchOptionEnum name;

    public AsynchOption() {
    }

    public AsynchOptionEnum getName() {
        return name;
    }

    public void setName(AsynchOptionEnum name) {
        this.name = name;
    }
}
