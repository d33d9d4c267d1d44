// Stand-in for the platform's web-service type Tracking (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Tracking part of a request header; holds the conversation context of an
 * asynchronous conversation.
 */
public class Tracking implements Serializable {

    private String conversationContext;

    public Tracking() {
    }

    public String getConversationContext() {
        return conversationContext;
    }

    public void setConversationContext(String conversationContext) {
        this.conversationContext = conversationContext;
    }
}
