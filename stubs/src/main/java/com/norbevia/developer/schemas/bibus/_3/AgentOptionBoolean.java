// Stand-in for the platform's web-service type AgentOptionBoolean (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * An agent option whose value is a flag.
 */
public class AgentOptionBoolean extends Option {

    private AgentOptionEnum name;
    private boolean value;

    public AgentOptionBoolean() {
    }

    public AgentOptionEnum getName() {
        return name;
    }

    public void setName(AgentOptionEnum name) {
        this.name = name;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
