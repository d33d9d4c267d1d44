// Stand-in for the platform's web-service type MemoPartObject (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A message part taken from an object of the content store.
 */
public class MemoPartObject extends MemoPart {

    private String name;
    private SearchPathSingleObject searchPath;

    public MemoPartObject() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SearchPathSingleObject getSearchPath() {
        return searchPath;
    }

    public void setSearchPath(SearchPathSingleObject searchPath) {
        this.searchPath = searchPath;
    }
}
