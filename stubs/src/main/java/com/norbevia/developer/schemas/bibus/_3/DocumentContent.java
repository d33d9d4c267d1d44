// Stand-in for the platform's web-service type DocumentContent (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * The content of a document in one format and locale.
 */
public class DocumentContent extends BaseClass {

    private NmtokenProp format;
    private LanguageProp locale;

    public DocumentContent() {
    }

    public NmtokenProp getFormat() {
        return format;
    }

    public void setFormat(NmtokenProp format) {
        this.format = format;
    }

    public LanguageProp getLocale() {
        return locale;
    }

    public void setLocale(LanguageProp locale) {
        this.locale = locale;
    }
}
