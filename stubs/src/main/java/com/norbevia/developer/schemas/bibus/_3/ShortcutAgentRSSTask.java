// Stand-in for the platform's web-service type ShortcutAgentRSSTask (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: an RSS task that links to an agent output.
 */
public class ShortcutAgentRSSTask extends BaseRSSTask {

    private AgentOutputEnumProp link;

    public ShortcutAgentRSSTask() {
    }

    public AgentOutputEnumProp getLink() {
        return link;
    }

    public void setLink(AgentOutputEnumProp link) {
        this.link = link;
    }
}
