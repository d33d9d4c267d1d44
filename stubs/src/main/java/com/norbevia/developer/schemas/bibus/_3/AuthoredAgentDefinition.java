// Stand-in for the platform's web-service type AuthoredAgentDefinition (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * An agent definition with authored content: its sequencing and event key.
 */
public class AuthoredAgentDefinition extends BaseAgentDefinition {

    private StringArrayProp eventKey;
    private TokenProp sequencing;

    public AuthoredAgentDefinition() {
    }

    public StringArrayProp getEventKey() {
        return eventKey;
    }

    public void setEventKey(StringArrayProp eventKey) {
        this.eventKey = eventKey;
    }

    public TokenProp getSequencing() {
        return sequencing;
    }

    public void setSequencing(TokenProp sequencing) {
        this.sequencing = sequencing;
    }
}
