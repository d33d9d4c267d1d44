// Stand-in for the platform's web-service type AgentDefinition (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * An agent authored in the agent studio, with its conditions and tasks.
 */
public class AgentDefinition extends AuthoredAgentDefinition {

    public AgentDefinition() {
    }
}
