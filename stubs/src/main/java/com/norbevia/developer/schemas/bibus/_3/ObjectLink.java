// Stand-in for the platform's web-service type ObjectLink (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A link to a content-store object: its search path, class and label.
 */
public class ObjectLink implements Serializable {

    private String label;
    private ClassEnum objectClass;
    private SearchPathSingleObject searchPath;

    public ObjectLink() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ClassEnum getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(ClassEnum objectClass) {
        this.objectClass = objectClass;
    }

    public SearchPathSingleObject getSearchPath() {
        return searchPath;
    }

    public void setSearchPath(SearchPathSingleObject searchPath) {
        this.searchPath = searchPath;
    }
}
