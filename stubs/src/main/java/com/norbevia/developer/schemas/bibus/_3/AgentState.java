// Stand-in for the platform's web-service type AgentState (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * The state an agent keeps between runs (its event list, hot lists and history).
 */
public class AgentState extends BaseClass {

    private BaseClassArrayProp definition;
    private RetentionRuleArrayProp retentions;

    public AgentState() {
    }

    public BaseClassArrayProp getDefinition() {
        return definition;
    }

    public void setDefinition(BaseClassArrayProp definition) {
        this.definition = definition;
    }

    public RetentionRuleArrayProp getRetentions() {
        return retentions;
    }

    public void setRetentions(RetentionRuleArrayProp retentions) {
        this.retentions = retentions;
    }
}
