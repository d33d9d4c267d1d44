// Stand-in for the platform's web-service type Output (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: one output (document) of a report version.
 */
public class Output extends BaseClass {

    private Base64BinaryMIMEProp data;
    private NmtokenProp format;
    private LanguageProp locale;

    public Output() {
    }

    public Base64BinaryMIMEProp getData() {
        return data;
    }

    public void setData(Base64BinaryMIMEProp data) {
        this.data = data;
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
