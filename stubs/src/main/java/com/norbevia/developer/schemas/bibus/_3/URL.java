// Stand-in for the platform's web-service type URL (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: a URL.
 */
public class URL extends BaseClass {

    private AnyURIProp uri;

    public URL() {
    }

    public AnyURIProp getUri() {
        return uri;
    }

    public void setUri(AnyURIProp uri) {
        this.uri = uri;
    }
}
