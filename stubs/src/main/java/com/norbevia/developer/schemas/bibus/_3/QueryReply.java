// Stand-in for the platform's web-service type QueryReply (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Reply to one query request: the objects found.
 */
public class QueryReply implements Serializable {

    private BaseClass[] queryResult;

    public QueryReply() {
    }

    public BaseClass[] getQueryResult() {
        return queryResult;
    }

    public void setQueryResult(BaseClass[] queryResult) {
        this.queryResult = queryResult;
    }
}
