// Stand-in for the platform's web-service type RssOption (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Root of the RSS task options; the name says which RSS option it is.
 */
public class RssOption extends Option {

    private RssOptionEnum name;

    public RssOption() {
    }

    public RssOptionEnum getName() {
        return name;
    }

    public void setName(RssOptionEnum name) {
        this.name = name;
    }
}
