// Stand-in for the platform's web-service type MemoPartAgentObject (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A message part taken from an object an agent run produced.
 */
public class MemoPartAgentObject extends MemoPart {

    private String format;
    private String locale;
    private String name;
    private SearchPathSingleObject searchPath;

    public MemoPartAgentObject() {
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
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
