// Stand-in for the platform's web-service type RssOptionAnyURI (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * RSS option whose value is a URI.
 */
public class RssOptionAnyURI extends RssOption {

    private String value;

    public RssOptionAnyURI() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
