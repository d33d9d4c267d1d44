// Stand-in for the platform's web-service type SubscriptionOptionSearchPathSingleObject (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Subscription option whose value is a search path.
 */
public class SubscriptionOptionSearchPathSingleObject extends Option {

    private SubscriptionOptionEnum name;
    private SearchPathSingleObject value;

    public SubscriptionOptionSearchPathSingleObject() {
    }

    public SubscriptionOptionEnum getName() {
        return name;
    }

    public void setName(SubscriptionOptionEnum name) {
        this.name = name;
    }

    public SearchPathSingleObject getValue() {
        return value;
    }

    public void setValue(SearchPathSingleObject value) {
        this.value = value;
    }
}
