// Stand-in for the platform's web-service type MemoPartAgentObjectLinks (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A message part holding links to objects an agent run produced.
 */
public class MemoPartAgentObjectLinks extends MemoPart {

    private ObjectLink[] links;

    public MemoPartAgentObjectLinks() {
    }

    public ObjectLink[] getLinks() {
        return links;
    }

    public void setLinks(ObjectLink[] links) {
        this.links = links;
    }
}
