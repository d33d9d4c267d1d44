// Stand-in for the platform's web-service type ShortcutRSSTask (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: an RSS task that links to a content-store object.
 */
public class ShortcutRSSTask extends BaseRSSTask {

    private BaseClassArrayProp link;

    public ShortcutRSSTask() {
    }

    public BaseClassArrayProp getLink() {
        return link;
    }

    public void setLink(BaseClassArrayProp link) {
        this.link = link;
    }
}
