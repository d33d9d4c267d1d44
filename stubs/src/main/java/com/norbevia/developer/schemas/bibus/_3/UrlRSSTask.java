// Stand-in for the platform's web-service type UrlRSSTask (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: an RSS task that links to a URL.
 */
public class UrlRSSTask extends BaseRSSTask {

    private AnyURIProp link;

    public UrlRSSTask() {
    }

    public AnyURIProp getLink() {
        return link;
    }

    public void setLink(AnyURIProp link) {
        this.link = link;
    }
}
