// Stand-in for the platform's web-service type AgentOutputHotList (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * The hot list an agent run leaves under its agent state.
 */
public class AgentOutputHotList extends BaseClass {

    private BooleanProp allowAnnotations;

    public AgentOutputHotList() {
    }

    public BooleanProp getAllowAnnotations() {
        return allowAnnotations;
    }

    public void setAllowAnnotations(BooleanProp allowAnnotations) {
        this.allowAnnotations = allowAnnotations;
    }
}
