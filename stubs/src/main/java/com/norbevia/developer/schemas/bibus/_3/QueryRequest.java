// Stand-in for the platform's web-service type QueryRequest (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * One content-store query: search path, properties to return, options and sort order.
 */
public class QueryRequest implements Serializable {

    /**
     * Unlike Axis 1.4 generated beans, which compare and hash field by field, this stub keeps
     * Object's equals and hashCode.
     */
    private QueryOptions options;
    private PropEnum[] properties;
    private String search;
    private Sort[] sortBy;

    public QueryRequest() {
    }

    public QueryRequest(QueryOptions options, PropEnum[] properties, String search, Sort[] sortBy) {
        this.options = options;
        this.properties = properties;
        this.search = search;
        this.sortBy = sortBy;
    }

    public QueryOptions getOptions() {
        return options;
    }

    public void setOptions(QueryOptions options) {
        this.options = options;
    }

    public PropEnum[] getProperties() {
        return properties;
    }

    public void setProperties(PropEnum[] properties) {
        this.properties = properties;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public Sort[] getSortBy() {
        return sortBy;
    }

    public void setSortBy(Sort[] sortBy) {
        this.sortBy = sortBy;
    }
}
