// Stand-in for the platform's web-service type RssOptionSearchPathSingleObject (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * RSS option whose value is a search path.
 */
public class RssOptionSearchPathSingleObject extends RssOption {

    private SearchPathSingleObject value;

    public RssOptionSearchPathSingleObject() {
    }

    public SearchPathSingleObject getValue() {
        return value;
    }

    public void setValue(SearchPathSingleObject value) {
        this.value = value;
    }
}
