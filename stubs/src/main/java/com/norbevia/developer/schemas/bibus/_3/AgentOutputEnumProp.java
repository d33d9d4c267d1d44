// Stand-in for the platform's web-service type AgentOutputEnumProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A property holding an agent output kind.
 */
public class AgentOutputEnumProp implements Serializable {

    private AgentOutputEnum value;

    public AgentOutputEnumProp() {
    }

    public AgentOutputEnum getValue() {
        return value;
    }

    public void setValue(AgentOutputEnum value) {
        this.value = value;
    }
}
