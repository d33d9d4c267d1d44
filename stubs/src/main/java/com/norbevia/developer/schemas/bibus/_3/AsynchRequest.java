// Stand-in for the platform's web-service type AsynchRequest (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * The request that continues an asynchronous conversation.
 */
public class AsynchRequest implements Serializable {

    /** The id of the service's conversation, as its working reply gave it. */
    private String conversationContext;
    private SearchPathSingleObject objectPath;
    private Option[] options;
    private ParameterValue[] parameters;

    public AsynchRequest() {
    }

    public String getConversationContext() {
        return conversationContext;
    }

    public void setConversationContext(String conversationContext) {
        this.conversationContext = conversationContext;
    }

    public SearchPathSingleObject getObjectPath() {
        return objectPath;
    }

    public void setObjectPath(SearchPathSingleObject objectPath) {
        this.objectPath = objectPath;
    }

    public Option[] getOptions() {
        return options;
    }

    public void setOptions(Option[] options) {
        this.options = options;
    }

    public ParameterValue[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValue[] parameters) {
        this.parameters = parameters;
    }
}
