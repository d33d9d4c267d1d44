// Stand-in for the platform's web-service type MemoPartObjectLinks (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Mail part made of links to content-store objects.
 */
public class MemoPartObjectLinks extends MemoPart {

    private ObjectLink[] links;

    public MemoPartObjectLinks() {
    }

    public ObjectLink[] getLinks() {
        return links;
    }

    public void setLinks(ObjectLink[] links) {
        this.links = links;
    }
}
