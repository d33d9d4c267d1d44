// Stand-in for the platform's web-service type AgentDefinitionView (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A view of an agent definition: it runs the agent it is based on with its own options and parameters.
 */
public class AgentDefinitionView extends BaseAgentDefinition {

    private BaseClassArrayProp base;

    public AgentDefinitionView() {
    }

    public BaseClassArrayProp getBase() {
        return base;
    }

    public void setBase(BaseClassArrayProp base) {
        this.base = base;
    }
}
