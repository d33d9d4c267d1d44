// Stand-in for the platform's web-service type RssOptionString (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * RSS option whose value is a string.
 */
public class RssOptionString extends RssOption {

    private String value;

    public RssOptionString() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
